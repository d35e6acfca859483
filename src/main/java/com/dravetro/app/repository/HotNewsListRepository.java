package com.dravetro.app.repository;

public class HotNewsListRepository extends BaseRepository {
}
