/*
 * Gives each row of a grouped list the key that decides its group.
 */
package com.belrador.weekendhotel.view.letterview;

/**
 * A row of a LetterListView, grouped under its sort key.
 */
public interface LetterData {
	String getSortKey();
}
