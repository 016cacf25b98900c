/*
 * Keeps a favorites table in a private SQLite database, keyed by a sound's file name without
 * ".ogg". cria adds a row and remove deletes one, and each shows a toast with the outcome. Both
 * derive the key the same way, so a path such as "/a/b/x.ogg" becomes "x" in each. Both create the
 * table when it is missing, so either may be called first on a fresh install. FavoriteFragment
 * reads the same table through the name constants.
 */
package com.dalsanor.inconveniente.beans;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import com.dalsanor.inconveniente.R;

import java.io.File;

import junit.framework.Assert;

public class Banco {
	
	public static Boolean app_installed;
	//Sample Database Name and Table Name
    public static final String SAMPLE_DB_NAME = "tropadeelite";
    public static final String SAMPLE_TABLE_NAME = "favoritosB";
   
    /**
     * Set by cria and used there for its toasts; remove uses its own parameter instead.
     */
    public static Context context;
    
    /**
     * Fails a JUnit assertion on a null argument. Otherwise it returns the id of the "raw"
     * resource with this name in the app's package, or 0 when there is none.
     */
    public static int getDrawable(Context context,String name)
    {
        Assert.assertNotNull(context);
        Assert.assertNotNull(name);

        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
    
    public static void remove(String url,Context context){
		SQLiteDatabase myDB = null;
		try {					
			myDB = context.openOrCreateDatabase(SAMPLE_DB_NAME,Context.MODE_PRIVATE,null);
			// Creating the table first keeps the DELETE from failing when nothing has been saved
			// yet.
			myDB.execSQL("CREATE TABLE IF NOT EXISTS " + SAMPLE_TABLE_NAME + " (titulo VARCHAR, id VARCHAR);");
			File file  = new File(url);
			String filename = file.getName();
			filename = filename.replace(".ogg", "");		
			// The key is bound as an argument, so odd characters in a file name cannot change the
			// SQL. A missing row deletes nothing, and the success toast still shows.
			myDB.execSQL("DELETE FROM "+SAMPLE_TABLE_NAME+" WHERE id=?;", new Object[]{filename});		    					
			Toast.makeText(context, context.getText(R.string.favorite_remove), Toast.LENGTH_SHORT).show();
			
		} catch (SQLiteException se) {
			Log.e(context.getClass().getSimpleName(), "Could not create or Open the database " + se );
			Toast.makeText(context, context.getText(R.string.problem_in_db), Toast.LENGTH_SHORT).show();
		}catch (Exception e) {
			Log.e(context.getClass().getSimpleName(), "Problem in " + e);
			Toast.makeText(context, context.getText(R.string.problem_remove_favorite), Toast.LENGTH_SHORT).show();
		}	
		// This sits after both catches so the database is closed on success and on error. It stays
		// null only when opening failed.
		if(myDB != null)
			myDB.close();	
	}
    
    /**
     * Has no catch, so any database error here reaches the caller and the database is left open.
     */
    public static void cria(String descricao, String url, Context con) {	
		context = con;
		
		File file  = new File(url);
		String filename = file.getName();
		filename = filename.replace(".ogg", "");
		
		//Cria a base de dados
		SQLiteDatabase myDB = con.openOrCreateDatabase(SAMPLE_DB_NAME,Context.MODE_PRIVATE,null);
		
		//Cria a tabela se ela nao existir
		myDB.execSQL("CREATE TABLE IF NOT EXISTS " + Banco.SAMPLE_TABLE_NAME + " (titulo VARCHAR, id VARCHAR);");

		//Cria a query
		Cursor resultado = myDB.rawQuery("SELECT * FROM "+Banco.SAMPLE_TABLE_NAME+" WHERE id=?;",new String[]{filename});
		
		if(resultado != null){					
			// An empty result means the id is new. One row per id is kept, and a repeat only shows
			// the error toast.
			if (resultado.moveToFirst() == false) { // Se o registro ainda nao existe
				// Values go in column order: title first, then the key.
				myDB.execSQL("INSERT INTO " + Banco.SAMPLE_TABLE_NAME +" Values (?,?);", new Object[]{descricao, filename});	
				Toast.makeText(context, context.getText(R.string.favorite_add), Toast.LENGTH_SHORT).show();
			}else{				
				Toast.makeText(context, context.getText(R.string.favorite_add_error), Toast.LENGTH_SHORT).show();
			}		
			resultado.close();
		}	
		myDB.close();
	}

}
