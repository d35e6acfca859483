package com.dravetro.app.repository;

public class CourseResourseRepository extends BaseRepository {
}
