/*
 * Records microphone audio into the file at the given path. startMediaRecorder builds, prepares
 * and starts a new MediaRecorder, and stopMediaRecorder stops and releases it, so a stop call must
 * follow a successful start.
 */
package xt.crm.mobi.order.tool;

import android.media.MediaRecorder;

import java.io.IOException;

public class mediaRecorderUtil {
	 private MediaRecorder media;
	 public  void startMediaRecorder(String path) throws IOException{
		  media=new MediaRecorder();
		  media.setAudioSource(MediaRecorder.AudioSource.MIC);
		  media.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		  media.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		  media.setOutputFile(path);
		  media.prepare();
		  media.start();
	 }
	 public void stopMediaRecorder(){
		  media.stop();
		  media.release();
		  media=null;
	 }	
}
