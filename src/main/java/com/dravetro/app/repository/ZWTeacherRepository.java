package com.dravetro.app.repository;

public class ZWTeacherRepository extends BaseRepository {
}
