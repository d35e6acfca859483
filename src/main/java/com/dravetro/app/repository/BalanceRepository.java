package com.dravetro.app.repository;

public class BalanceRepository extends BaseRepository {
}
