/*
 * Tests Banco's static helpers in the Robolectric application. It covers raw resource ids looked
 * up by entry name, with 0 for a name that has none, and the title array lined up with raw ids
 * counted from faixa_01. It also covers a removal whose database cannot open.
 */
package com.dalsanor.inconveniente.beans;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;

import com.dalsanor.inconveniente.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Raw ids by name, the bundled sounds counted from R.raw.faixa_01, and a failed removal. */
@RunWith(RobolectricTestRunner.class)
public class BancoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void getDrawableGivesARawSoundsIdByNameOrZero() {
		assertEquals(R.raw.faixa_01, Banco.getDrawable(context, "faixa_01"));
		// The lookup is not limited to faixa_ names; the intro sound resolves too.
		assertEquals(R.raw.introducao, Banco.getDrawable(context, "introducao"));
		assertEquals(0, Banco.getDrawable(context, "nenhum"));
	}

	@Test
	public void bundledSoundsFollowTheArraysOrder() {
		String[] titles = context.getResources().getStringArray(R.array.inconveniente);
		assertEquals(36, titles.length);
		assertEquals("Som 01", titles[0]);
		assertEquals("faixa_01", context.getResources().getResourceEntryName(R.raw.faixa_01));
		assertEquals("Som 36", titles[35]);
		// faixa_01 + 35 naming faixa_36 shows the 36 raw ids are consecutive, so a title's index
		// plus faixa_01 gives its sound.
		assertEquals("faixa_36", context.getResources().getResourceEntryName(R.raw.faixa_01 + 35));
	}

	@Test
	public void removeWithADatabaseThatWillNotOpenToastsTheProblem() {
		// Every database open through this wrapper throws, so remove can only end in its error
		// toast.
		Banco.remove("faixa_01.ogg", new ContextWrapper(context) {
			@Override
			public SQLiteDatabase openOrCreateDatabase(String name, int mode, CursorFactory factory) {
				throw new SQLiteException("unable to open database file");
			}
		});
		assertEquals(context.getString(R.string.problem_in_db), ShadowToast.getTextOfLatestToast());
	}
}
