/*
 * Creates the shared FinalDb, FinalHttp and FinalBitmap once when the process starts and exposes
 * them through the static instance, which stays null until onCreate has run.
 */
package com.dravetro.app.activity;

import android.app.Application;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

/**
 * The application: it holds the one FinalDb, FinalHttp and FinalBitmap that every screen uses.
 */
public class AppApplication extends Application {
	/**
	 * Some screens, such as the grade and class pickers, read this field directly instead of
	 * calling getInstance.
	 */
	public static AppApplication instance;
	private FinalDb finalDb;
	private FinalHttp finalHttp;
	private FinalBitmap finalBitmap;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		finalDb = FinalDb.create(this);
		finalHttp = new FinalHttp();
		finalBitmap = FinalBitmap.create(this);
	}

	public static AppApplication getInstance() {
		return instance;
	}

	public FinalDb getFinalDb() {
		return finalDb;
	}

	public FinalHttp getFinalHttp() {
		return finalHttp;
	}

	public FinalBitmap getFinalBitmap() {
		return finalBitmap;
	}
}
