package com.dravetro.app.net;

import com.dravetro.app.repository.BaseRepository;

public class BaseMessageRepository extends BaseRepository {
}
