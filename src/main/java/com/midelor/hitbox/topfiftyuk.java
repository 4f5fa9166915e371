package com.midelor.hitbox;

/**
 * The UK chart page.
 */
public class topfiftyuk extends topfiftyusa {

	@Override
	protected void show() {
		load(R.layout.topfiftyuk, R.id.web_enginetopuk, "uktop.html");
	}
}
