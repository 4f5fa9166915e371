package com.midelor.hitbox;

/**
 * The chart voted by the app's users.
 */
public class vote extends topfiftyusa {

	@Override
	protected void show() {
		load(R.layout.vote, R.id.web_enginevote, "androidtop.html");
	}
}
