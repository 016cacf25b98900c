/*
 * Plays short sounds through one shared SoundPool and exports a raw sound resource to external
 * storage. There it is registered with MediaStore as the default ringtone, notification or alarm,
 * or offered to other apps through a share chooser; the same entry point also adds or removes a
 * favourite through Banco. All state is static, and initialize must run first with a Context,
 * because playSound, setSongAs and copyToFolder all rely on mContext and audioMngr. playSound
 * loads a sample and plays it once loading completes. stop releases the pool, and the next
 * playSound builds a new one. Bundled sounds are addressed as R.raw.faixa_01 plus an index;
 * favourites are addressed by their own resource id.
 */
package com.dalsanor.inconveniente;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import com.dalsanor.inconveniente.beans.Banco;
import com.dalsanor.inconveniente.fragment.FavoriteFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class SoundPoolPlayer {

	/**
	 * Playback rate passed to SoundPool.play. It is public and mutable, so a change applies to the
	 * next sound played.
	 */
	public static float SPEED = 1.0f;	
	public static final String MEDIA_RINGTONE_PATH = "/media/audio/ringtones/";
	public static final String MEDIA_NOTIFICATION_PATH = "/media/audio/notifications/";
	public static final String MEDIA_ALARM_PATH = "/media/audio/alarms/";
	public static final String MEDIA_SHARE_PATH = "/media/audio/share/";
	
	/**
	 * Null until initialize runs and null again after stop. A maxStreams of 1 means only one
	 * stream plays at a time.
	 */
	static SoundPool soundPlayer = null;

	static Context mContext;
	static AudioManager audioMngr;
	/**
	 * volume is the ratio current/max of the music stream: a current level of 6 with a maximum of
	 * 15 gives 0.4, which is used for both channels.
	 */
	static float streamVolumeCurrent = 0f;
	static float streamVolumeMax = 0f;
	static float volume = 0f;
	/**
	 * Stream id returned by the last play, used by stop. It becomes -1 when stop finds no pool.
	 */
	static int previousSound = 0;

	public static void initialize(Context context) {
		// The guard makes repeat calls do nothing, so the Context from the first call is the one
		// kept.
		if(soundPlayer == null){
			mContext = context;				
			
			// Set the hardware buttons to control the music
			soundPlayer = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			// Get the current volume
			audioMngr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			streamVolumeCurrent = audioMngr.getStreamVolume(AudioManager.STREAM_MUSIC);
			streamVolumeMax = audioMngr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			volume = streamVolumeCurrent / streamVolumeMax;
		}
	}

	public static void playSound(int sound, int character) {
		// The volume is read again on every call, so changes made with the volume keys apply to
		// the next sound. This needs initialize to have run, since audioMngr is used before the
		// null check below.
		streamVolumeCurrent = audioMngr.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolumeMax = audioMngr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume = streamVolumeCurrent / streamVolumeMax;
		
		// After stop has cleared the pool, it is rebuilt here with the stored mContext.
		if(soundPlayer == null)
			initialize(mContext);
		
		// With any character other than 0 or 1, nothing is loaded, but the listener is still set.
		if(character == 0){				
			// Bundled sounds are addressed as an offset from the first sound resource id
			soundPlayer.load(mContext, R.raw.faixa_01 + sound, 1);
		}
		else if(character == 1){
			// Favourites already pass a full raw resource id, so no offset is added.
			soundPlayer.load(mContext, sound, 1);	
		}			
		
		// load returns before the sample is ready, so play is called from this callback with the
		// sampleId it reports. Each call replaces the previous listener.
		soundPlayer.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				try {
					// Plays with equal left and right volume, priority 1, a loop count of 0 (play
					// once) and the rate SPEED.
					previousSound = soundPlayer.play(sampleId, volume, volume, 1, 0, SoundPoolPlayer.SPEED);
				} catch (NullPointerException e) {
				}
			}
		});
	}

	public static void handleShake(){
		Random r = new Random();
		// nextInt(36) gives 0 to 35, which selects one of the 36 ids counting up from
		// R.raw.faixa_01.
		playSound(r.nextInt(36), 0);
	}

	public static void stop(){
		try {
			// Releasing and clearing the pool forces the next playSound to re-create it. If the
			// pool is already null, the NullPointerException lands in the catch.
			soundPlayer.stop(previousSound);
			soundPlayer.release();			
			soundPlayer = null;   
		} catch (NullPointerException e) {
			previousSound = -1;
		}
	}

	/**
	 * @param type 1 ringtone, 2 notification, 4 alarm, 5 add favorite,
	 *             6 remove favorite, 7 share
	 * @param personagem 0 bundled sound, 1 favorite
	 */
	@SuppressWarnings("deprecation")
	public static void setSongAs(int position, int type, int personagem){
		String[] urlList = null;
		int resID = 0;
		ContentValues values = new ContentValues();

		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
		if(personagem == 0){	
			values.put(MediaStore.Audio.Media.ARTIST, "Inconveniente - RC2");
			// For example, position 3 selects the resource id R.raw.faixa_01 + 3.
			resID = R.raw.faixa_01 + position;
			urlList = mContext.getResources().getStringArray(R.array.inconveniente);
		}
		else if(personagem == 1){			
			values.put(MediaStore.Audio.Media.ARTIST, "Favorito");
			resID = position;
			urlList = FavoriteFragment.urlList;
		}			

		// A resource with entry name abc gives tmpFile abc.ogg. TITLE removes the last four
		// characters to get back abc.
		String tmpFile = mContext.getResources().getResourceEntryName(resID).concat(".ogg");
		values.put(MediaStore.MediaColumns.TITLE, tmpFile.substring(0, tmpFile.length() - 4));
		switch(type){
		case 2:
			// Set file settings			
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			// Create external folder
			File fileNoti = new File(Environment.getExternalStorageDirectory().toString() + MEDIA_NOTIFICATION_PATH + tmpFile);
			fileNoti.getParentFile().mkdirs();
			// Copy file to external folder
			copyToFolder(resID, fileNoti.getParentFile(), tmpFile);
			File file = new File(fileNoti.getParentFile().getAbsolutePath() + "/" + tmpFile);
			// Just do the next steps if the file is copied!
			if (file.exists()) {
				values.put(MediaStore.MediaColumns.DATA, fileNoti.getParentFile().getAbsolutePath() + "/" + tmpFile);
				values.put(MediaStore.MediaColumns.SIZE, file.length());
				
				// Insert the file
				Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
				try {
					// Deleting any row whose DATA matches this path first means a sound exported
					// again leaves one MediaStore row instead of two.
					mContext.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + fileNoti.getParentFile().getAbsolutePath() + "/" + tmpFile + "\"", null);
					// If insert returns null, newUri.toString() throws before the default is changed,
					// and the catch below shows the generic error.
					Uri newUri = mContext.getContentResolver().insert(uri, values);
					// Set as notification
					Settings.System.putString(mContext.getContentResolver(), Settings.System.NOTIFICATION_SOUND,  newUri.toString());
					// The default is written twice: once as a string in Settings.System and once
					// through RingtoneManager.
					RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION, newUri);

					Toast.makeText(mContext, mContext.getResources().getText(R.string.set_notification), Toast.LENGTH_LONG).show();
				} catch (IllegalArgumentException e) {
					Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();
				}catch (NullPointerException e) {
					Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();
				}
			}          
			else{
				Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();
			}
			break;
		// Follows the same copy, check, delete, insert steps as case 2, but uses the ringtone
		// folder and flags and sets the default ringtone.
		case 1:
			// Set file settings			
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			// Create folder
			File fileRing = new File(Environment.getExternalStorageDirectory().toString() + MEDIA_RINGTONE_PATH + tmpFile);
			fileRing.getParentFile().mkdirs();
			// Copy file to external folder
			copyToFolder(resID, fileRing.getParentFile(), tmpFile);
			File fileRingTwo = new File(fileRing.getParentFile().getAbsolutePath() + "/" + tmpFile);
			// Just do the next steps if the file is copied!
			if (fileRingTwo.exists()) {
				values.put(MediaStore.MediaColumns.DATA, fileRing.getParentFile().getAbsolutePath() + "/" + tmpFile);
				values.put(MediaStore.MediaColumns.SIZE, fileRingTwo.length());
				
				// Insert the file
				Uri uri = MediaStore.Audio.Media.getContentUriForPath(fileRingTwo.getAbsolutePath());
				try {
					mContext.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + fileRing.getParentFile().getAbsolutePath() + "/" + tmpFile + "\"", null);
					Uri newUri = mContext.getContentResolver().insert(uri, values);
					// Set as ringtone
					Settings.System.putString(mContext.getContentResolver(), Settings.System.RINGTONE,  newUri.toString());
					RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE, newUri);

					Toast.makeText(mContext, mContext.getResources().getText(R.string.set_ringtone), Toast.LENGTH_LONG).show();
				} catch (IllegalArgumentException e) {
					Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();
				}catch (NullPointerException e) {
					Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();
				}
			}          
			else{
				Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();
			}
			break;
		// Follows the same steps as case 2 with the alarm folder and flags, and sets the default
		// alarm sound.
		case 4:			
			// Set file settings			
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			// Create folder
			File fileAlarm = new File(Environment.getExternalStorageDirectory().toString() + MEDIA_ALARM_PATH + tmpFile);
			fileAlarm.getParentFile().mkdirs();
			// Copy file to folder
			copyToFolder(resID, fileAlarm.getParentFile(), tmpFile);
			File fileAlarmTwo = new File(fileAlarm.getParentFile().getAbsolutePath() + "/" + tmpFile);
			// Just do the next steps if the file is copied!
			if (fileAlarmTwo.exists()) {
				values.put(MediaStore.MediaColumns.DATA, fileAlarm.getParentFile().getAbsolutePath() + "/" + tmpFile);
				values.put(MediaStore.MediaColumns.SIZE, fileAlarmTwo.length());
				
				// Insert the file
				Uri uri = MediaStore.Audio.Media.getContentUriForPath(fileAlarmTwo.getAbsolutePath());
				try {
					mContext.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + fileAlarm.getParentFile().getAbsolutePath() + "/" + tmpFile + "\"", null);
					Uri newUri = mContext.getContentResolver().insert(uri, values);
					// Set as alarm
					Settings.System.putString(mContext.getContentResolver(), Settings.System.ALARM_ALERT,  newUri.toString());

					RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM, newUri);

					Toast.makeText(mContext, mContext.getResources().getText(R.string.set_alarm), Toast.LENGTH_LONG).show();
				} catch (IllegalArgumentException e) {
					Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();
				}catch (NullPointerException e) {
					Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();
				}
			}          
			else{
				Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();
			}
			break;
		// Registers the file with every default flag false, then opens a chooser with ACTION_SEND
		// and the new content Uri as EXTRA_STREAM. A failed copy here shows the set_share text
		// instead of generic_error.
		case 7:
			// Set file settings
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			// Create folder
			File fileShare = new File(Environment.getExternalStorageDirectory().toString() + MEDIA_SHARE_PATH + tmpFile);
			fileShare.getParentFile().mkdirs();
			// Copy file to folder
			copyToFolder(resID, fileShare.getParentFile(), tmpFile);
			File fileShareTwo = new File(fileShare.getParentFile().getAbsolutePath() + "/" + tmpFile);
			// Just do the next steps if the file is copied!
			if (fileShareTwo.exists()) {
				values.put(MediaStore.MediaColumns.DATA, fileShare.getParentFile().getAbsolutePath() + "/" + tmpFile);
				values.put(MediaStore.MediaColumns.SIZE, fileShareTwo.length());

				Uri uri = MediaStore.Audio.Media.getContentUriForPath(fileShareTwo.getAbsolutePath());
				try {
					mContext.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + fileShare.getParentFile().getAbsolutePath() + "/" + tmpFile + "\"", null);
					Uri newUri = mContext.getContentResolver().insert(uri, values);
					// Send to other apps
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("audio/ogg");
					intent.putExtra(Intent.EXTRA_STREAM, newUri);
					mContext.startActivity(Intent.createChooser(intent, mContext.getResources().getText(R.string.send_to)));

				} catch (IllegalArgumentException e) {
					Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();
				}catch (NullPointerException e) {
					Toast.makeText(mContext, mContext.getResources().getText(R.string.generic_error), Toast.LENGTH_LONG).show();
				}
			}
			else
				Toast.makeText(mContext, mContext.getResources().getText(R.string.set_share), Toast.LENGTH_LONG).show();
			break;
		// The favourite cases create no files. Case 5 stores urlList[position] with the file name
		// through Banco.cria; case 6 removes the entry by file name alone. Any other type value
		// does nothing.
		case 5: 
			values.put(MediaStore.MediaColumns.TITLE, tmpFile.substring(0, tmpFile.length() - 4));			
			Banco.cria(urlList[position], tmpFile, mContext);			
			break;
		case 6:
			values.put(MediaStore.MediaColumns.TITLE, tmpFile.substring(0, tmpFile.length() - 4));
			Banco.remove(tmpFile, mContext);
			break;
		}
	}

	/**
	 * Streams a raw resource into destFile/namefile in 1024-byte chunks.
	 */
	public static boolean copyToFolder(int resource, File destFile , String namefile) {
		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null;
		boolean result = true;
		// This call is outside the try, so an unknown resource id throws out of the method.
		inputStream = mContext.getResources().openRawResource(
				resource);
		try {
			fileOutputStream = new FileOutputStream(
					destFile.getPath() + "/" + namefile);
			byte[] buf = new byte[1024];
			int len;
			try {
				// read returns -1 at the end of the stream, and the > 0 test ends the loop there.
				while ((len = inputStream.read(buf)) > 0) {
					fileOutputStream.write(buf, 0, len);
				}
				fileOutputStream.close();
				inputStream.close();
			} catch (FileNotFoundException e) {
				result = true;
			} catch (IOException e) {
				// A write that fails partway leaves no partial file for the callers to register.
				new File(destFile, namefile).delete();
				result = false;
			}
		} catch (FileNotFoundException e) {
			result = true;
		} catch (IOException e) {
			result = true;
		}
		// Only a failed read or write leaves result false. Callers check that the file exists instead
		// of using this value.
		return result;
	}
}
