package com.obbemex.videolocker10;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
