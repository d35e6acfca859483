package com.dravetro.app.repository;

public class NewsInfoRepository extends BaseRepository {
}
