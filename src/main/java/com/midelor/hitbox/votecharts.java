package com.midelor.hitbox;

/**
 * The page where the app's users vote.
 */
public class votecharts extends topfiftyusa {

	@Override
	protected void show() {
		load(R.layout.vote, R.id.web_enginevote, "vote.html");
	}
}
