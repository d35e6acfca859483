package com.dravetro.app.repository;

public class DeptRepository extends BaseRepository {
}
