package com.dravetro.app.repository;

public class NewsDetailRepository extends BaseRepository {
}
