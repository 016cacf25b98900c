/*
 * Lists the favorites stored in Banco's table. getDbList reads every row into two parallel static
 * arrays: urlList holds the shown titles and raw holds raw resource names, matched by index. A tap
 * resolves raw[i] to a resource id and plays it. A long tap opens a QuickAction menu whose actions
 * call SoundPoolPlayer.setSongAs with that id, an action code and flag 1. The remove action then
 * rereads the table and binds a new adapter. onCreateView initializes the player,
 * onActivityCreated builds the list once the view exists, and onPause stops playback.
 */
package com.dalsanor.inconveniente.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalsanor.inconveniente.R;
import com.dalsanor.inconveniente.SoundPoolPlayer;
import com.dalsanor.inconveniente.asynctask.BitmapWorkerTask;
import com.dalsanor.inconveniente.beans.Banco;

import java.util.Arrays;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class FavoriteFragment extends Fragment{
	
	private ArrayAdapter<String> dataAdapter = null;
	private View view = null;
	/**
	 * Number of rows read by the last getDbList. It is reset to 0 at its start.
	 */
	public static int SOUNDS_NUMBER = 0;
	/**
	 * Static, so every instance shares the last list read. It starts empty so an adapter can be
	 * built before any read.
	 */
	public static String [] urlList = new String [0];
	/**
	 * Stays null until a getDbList read succeeds. Entry i is the resource name for title
	 * urlList[i].
	 */
	private static String [] raw = null;
	private RelativeLayout layout;
	
	//para o menu
	private static final int ID_RINGTONE 		= 1;
	private static final int ID_NOTIFICATION 	= 2;
	private static final int ID_ALARM 			= 3;
	private static final int ID_SHARE 			= 4;	
	private static final int ID_REMOVE_FAVORITE = 6;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Must run here and not in onCreate, because it uses getView(), which exists only after
		// onCreateView.
		displayListView();
		
		//menu de clique longo
		registerForContextMenu(getView());
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		SoundPoolPlayer.initialize(getActivity());
		SoundPoolPlayer.SPEED = 1.0f;
				
		// Without a parent container no view is inflated.
		if (container == null) {return null;}
	    view = inflater.inflate(R.layout.personagens_fragment,container, false);
	    return view;
	}
	
	// listener do menu
	public void showContextMenu(View anchorView, final int position) {
		
		//Icones do menu
		ActionItem i1 = new ActionItem(ID_RINGTONE,			"Ringtone"		,this.getResources().getDrawable(R.drawable.ic_set_ringtone));
		ActionItem i2 = new ActionItem(ID_NOTIFICATION,		"Notificação"	,this.getResources().getDrawable(R.drawable.ic_set_notification));
		ActionItem i3 = new ActionItem(ID_ALARM,			"Alarme"		,this.getResources().getDrawable(R.drawable.ic_set_alarm));
		ActionItem i4 = new ActionItem(ID_SHARE, 			"Compartilhar"	,this.getResources().getDrawable(R.drawable.ic_share_icon));
		ActionItem i6 = new ActionItem(ID_REMOVE_FAVORITE, 	"Remover"		,this.getResources().getDrawable(R.drawable.ic_star));
					
		QuickAction mQuickAction 	= new QuickAction(getActivity());
		mQuickAction.addActionItem(i1);
		mQuickAction.addActionItem(i2);
		mQuickAction.addActionItem(i3);
		mQuickAction.addActionItem(i4);
		mQuickAction.addActionItem(i6);

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {   				
				
				int arq;
				switch (actionId) {
				case ID_RINGTONE:
					// getIdentifier returns 0 when no raw resource has this name. Each case
					// resolves the id the same way and differs only in the action code passed.
					arq = getActivity().getResources().getIdentifier(raw[position], "raw", getActivity().getPackageName());						
					SoundPoolPlayer.setSongAs(arq,1,1);
					break;
				case ID_NOTIFICATION:
					arq = getActivity().getResources().getIdentifier(raw[position], "raw", getActivity().getPackageName());						
					SoundPoolPlayer.setSongAs(arq,2,1);
					break;
				case ID_ALARM:
					arq = getActivity().getResources().getIdentifier(raw[position], "raw", getActivity().getPackageName());						
					SoundPoolPlayer.setSongAs(arq,4,1);
					break;
				case ID_SHARE:
					arq = getActivity().getResources().getIdentifier(raw[position], "raw", getActivity().getPackageName());						
					SoundPoolPlayer.setSongAs(arq,7,1);
					break;
				case ID_REMOVE_FAVORITE:
					arq = getActivity().getResources().getIdentifier(raw[position], "raw", getActivity().getPackageName());						
					SoundPoolPlayer.setSongAs(arq,6,1);
					
					// Rereads the table and swaps in a new adapter over the fresh urlList, so the
					// list matches the database after the action.
					getDbList(getActivity());
					dataAdapter = new ArrayAdapter<String>(getActivity(),R.layout.sounds_list, urlList );
					ListView listView = (ListView)getView().findViewById(R.id.lista);
					listView.setAdapter(dataAdapter);
					break;
				default:
					break;
				}             
			}
		});
		//show on anchor view
		mQuickAction.show(anchorView);
		mQuickAction.setAnimStyle(1);
	}
			
	private void displayListView() {
		
		// The adapter outlives a recreated view, so later calls only rebind it and do not reread
		// the database.
		if(dataAdapter==null){
			getDbList(getActivity());	
			dataAdapter = new ArrayAdapter<String>(getActivity(),R.layout.sounds_list, urlList );		
		}
		ListView listView = (ListView) getView().findViewById(R.id.lista);
		listView.setAdapter(dataAdapter);
		listView.setTextFilterEnabled(true);

		//listener click
		listView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The clicked title's place in urlList indexes raw, which lines up with it, also
					// while a typed filter hides rows.
					position = Arrays.asList(urlList).indexOf(parent.getItemAtPosition(position));
					int arq = getActivity().getResources().getIdentifier(raw[position], "raw", getActivity().getPackageName());						
					SoundPoolPlayer.playSound(arq,1);
				}
		});
		
		//listener long click
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the visible row back to its index in urlList, as the tap handler does.
				// Returning true consumes the long press, so no tap follows.
				position = Arrays.asList(urlList).indexOf(parent.getItemAtPosition(position));
				showContextMenu(view,position);		
				return true;
			}
		});
		
		//Fundo
		layout = (RelativeLayout)getView().findViewById(R.id.layout_personagem);
		// The splash drawable id goes to BitmapWorkerTask together with the layout it targets.
		BitmapWorkerTask task = new BitmapWorkerTask(layout,getActivity());
		task.execute(R.drawable.splash);
		
	}
		
	private void getDbList(Context context) {
		
		SOUNDS_NUMBER = 0;
		
		try{
			SQLiteDatabase myDB = context.openOrCreateDatabase(Banco.SAMPLE_DB_NAME,Context.MODE_PRIVATE,null);
    		myDB.execSQL("CREATE TABLE IF NOT EXISTS " + Banco.SAMPLE_TABLE_NAME + " (titulo VARCHAR, id VARCHAR);");
    		Cursor cursor = myDB.rawQuery("SELECT titulo, id FROM " + Banco.SAMPLE_TABLE_NAME, null);
    		
    		// Both arrays are sized from the row count before the loop, so i never passes their
    		// end. For two rows ("A","a") and ("B","b") this gives urlList {"A","B"}, raw
    		// {"a","b"} and SOUNDS_NUMBER 2.
    		String [] list_aux_description = new String [cursor.getCount()];
    		String [] list_aux_raw = new String [cursor.getCount()];
    		
	    	if(cursor != null ){	
	    		int i = 0;
		    	if  (cursor.moveToFirst()) {		    		
		    		do {
		    			list_aux_description[i] = cursor.getString(cursor.getColumnIndex("titulo"));
		    			list_aux_raw[i] = cursor.getString(cursor.getColumnIndex("id"));
		    			i++;
		    			SOUNDS_NUMBER++;
		    		} while (cursor.moveToNext());
		    	}
	    		cursor.close();
		     }
	    	myDB.close();
	    	
	    	// The shared arrays are replaced only after a full read. On an exception the previous
	    	// arrays stay and a toast is shown.
	    	urlList = list_aux_description;
	    	raw = list_aux_raw;
		}catch ( Exception ex){
			Toast.makeText(context, getText(R.string.sd_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Stops playback when the fragment leaves the foreground.
		SoundPoolPlayer.stop();
	}
}
