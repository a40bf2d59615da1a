package com.belvebex.jsb.model;

/**
 * One line of VerticalScrollTextView: its position and its text.
 */
public class Sentence {

	private int index;
	private String name;

	public Sentence(int index, String name) {
		this.index = index;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
