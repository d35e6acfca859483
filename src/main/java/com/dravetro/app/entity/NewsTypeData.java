package com.dravetro.app.entity;

import java.util.List;

public class NewsTypeData {
	private List<NewsType> newsList;

	public List<NewsType> getNewsList() {
		return newsList;
	}
}
