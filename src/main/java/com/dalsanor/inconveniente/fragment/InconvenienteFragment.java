/*
 * Lists a fixed set of sound titles from the string array resource "inconveniente". There is no
 * database. A title's index in that array identifies the sound, and that index goes with flag 0 to
 * SoundPoolPlayer for playback. A long press opens a QuickAction menu whose five actions call
 * setSongAs with the index and an action code; code 5 is the add-to-favorites action. onCreateView
 * initializes the player, onActivityCreated binds the list after the view exists, and onPause
 * stops playback.
 */
package com.dalsanor.inconveniente.fragment;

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

import com.dalsanor.inconveniente.R;
import com.dalsanor.inconveniente.SoundPoolPlayer;
import com.dalsanor.inconveniente.asynctask.BitmapWorkerTask;

import java.util.Arrays;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class InconvenienteFragment extends Fragment {
	
	public static final int SOUNDS_NUMBER = 36;
	private ArrayAdapter<String> dataAdapter = null;
	
	private View view = null;
	private RelativeLayout layout;
	
	//para o menu
	private static final int ID_RINGTONE 		= 1;
	private static final int ID_NOTIFICATION 	= 2;
	private static final int ID_ALARM 			= 3;
	private static final int ID_SHARE 			= 4;	
	private static final int ID_FAVORITE 		= 5;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here because displayListView needs getView(), which is set only after onCreateView.
		displayListView();
		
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
		ActionItem i5 = new ActionItem(ID_FAVORITE, 		"Adicionar"		,this.getResources().getDrawable(R.drawable.ic_star));
					
		QuickAction mQuickAction 	= new QuickAction(getActivity());
		mQuickAction.addActionItem(i1);
		mQuickAction.addActionItem(i2);
		mQuickAction.addActionItem(i3);
		mQuickAction.addActionItem(i4);
		mQuickAction.addActionItem(i5);

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {   				
				
				// Each action passes the array index with flag 0, where FavoriteFragment passes a
				// resource id with flag 1.
				switch (actionId) {
				case ID_RINGTONE:
					SoundPoolPlayer.setSongAs(position,1,0);
					break;
				case ID_NOTIFICATION:
					SoundPoolPlayer.setSongAs(position,2,0);
					break;
				case ID_ALARM:
					SoundPoolPlayer.setSongAs(position,4,0);
					break;
				case ID_SHARE:
					SoundPoolPlayer.setSongAs(position,7,0);
					break;
				case ID_FAVORITE:
					SoundPoolPlayer.setSongAs(position,5,0);
					break;
				default:
					break;
				}             
			}
		});
		//show on anchor view
		mQuickAction.show(anchorView);
		// Animation style 3 here, where FavoriteFragment uses 1.
		mQuickAction.setAnimStyle(3);
	}
			
	private void displayListView() {		
		// The adapter is built once and reused when the view is recreated; only the binding is
		// redone.
		if(dataAdapter==null){
			// Local to this branch; the handlers below reload the same array rather than keeping
			// it in a field.
			String [] urlList = getResources().getStringArray(R.array.inconveniente);		
			dataAdapter = new ArrayAdapter<String>(getActivity(),R.layout.sounds_list, urlList );		
		}
		ListView listView = (ListView) getView().findViewById(R.id.lista);
		listView.setAdapter(dataAdapter);
		listView.setTextFilterEnabled(true);

		//listener click
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked title's place in the full array is the sound index, with flag 0,
				// also while a typed filter hides rows.
				position = Arrays.asList(getResources().getStringArray(R.array.inconveniente)).indexOf(parent.getItemAtPosition(position));
				SoundPoolPlayer.playSound(position,0);
			}
		});
		
		//listener long click
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the visible row to its index in the full array, as the tap does. Returning
				// true consumes the long press so no tap follows.
				position = Arrays.asList(getResources().getStringArray(R.array.inconveniente)).indexOf(parent.getItemAtPosition(position));
				showContextMenu(view,position);		
				return true;
			}
		});
		
		//Fundo
		layout = (RelativeLayout)getView().findViewById(R.id.layout_personagem);
		BitmapWorkerTask task = new BitmapWorkerTask(layout,getActivity());
		// Hands the main background drawable id to BitmapWorkerTask along with the layout it
		// targets.
		task.execute(R.drawable.bg_principal);
	}
	

	@Override
	public void onPause(){
		super.onPause();
		// Stops any playing sound when the fragment is paused.
		SoundPoolPlayer.stop();
	}
}
