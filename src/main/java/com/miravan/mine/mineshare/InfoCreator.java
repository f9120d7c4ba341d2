/*
 * Accumulates message text and a parameter list, so the text can carry numbered ${n} placeholders
 * for CommandHelper.consoleMessage; toString and getParams must be passed together.
 */
package com.miravan.mine.mineshare;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

/**
 * Builds a message template plus its parameter list. The first "?" in a fragment added with a
 * parameter becomes that parameter's index, for use with CommandHelper's placeholder rendering.
 */
public class InfoCreator {
	/**
	 * Template text, holding numbered placeholders after add(base, param) has replaced their ?.
	 */
	final StringBuilder sb;
	final List<String> params;
	/**
	 * Counts addSeparator calls since the last start call; the first call adds nothing.
	 */
	private int separatorCounter;
	private String separator;

	public InfoCreator() {
		this.sb = new StringBuilder();
		this.params = new ArrayList<String>();
		this.separatorCounter = 0;
		this.separator = ", ";
	}
	
	public String toString() {
		return sb.toString();
	}
	
	public String[] getParams() {
		return params.toArray(new String[params.size()]);
	}
	
	public InfoCreator startComma() {
		this.separator = ", ";
		this.separatorCounter = 0;
		return this;
	}
	
	public InfoCreator startSeparator(String separator) {
		this.separator = separator;
		this.separatorCounter = 0;
		return this;		
	}
	
	/**
	 * Call before each item: the first item gets no separator and every later item is preceded by
	 * the current separator.
	 */
	public InfoCreator addSeparator() {
		if (separatorCounter != 0) sb.append(separator);
		separatorCounter++;
		return this;
	}
	
	public InfoCreator add(ChatColor color) {
		sb.append(color);
		return this;
	}

	public InfoCreator add(String str) {
		sb.append(str);
		return this;
	}

	public InfoCreator add(String base, Object object) {
		return add(base, object.toString());
	}

	/**
	 * Writes base with its first ? replaced by the next parameter index and records param; base
	 * must contain a ?. With two params already recorded, ${?} becomes ${2}.
	 */
	public InfoCreator add(String base, String param) {
		int p = base.indexOf("?");
		sb.append(base, 0, p);
		sb.append(params.size());
		sb.append(base.substring(p + 1));
		params.add(param);
		return this;
	}
}
