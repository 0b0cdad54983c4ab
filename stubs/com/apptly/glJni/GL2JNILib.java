/*
 * Stand-in for the app's native rendering engine (the JNI class com.apptly.glJni.GL2JNILib and its
 * native library), which is a renderer and is not rebuilt here: it draws the monster on the GL
 * surface, plays its animations and sounds, and records videos. This stand-in takes the same calls
 * and draws, plays and records nothing. It keeps only the state the Engine reads back: an effect
 * request (makeFatReq) is done with the next frame, and a recording is reported finished with the
 * next frame.
 */
package com.apptly.glJni;

import android.graphics.Bitmap;

public class GL2JNILib {

	private volatile boolean mRequestPending = false;
	private volatile boolean mRequestDone = false;
	private volatile boolean mRecording = false;

	/**
	 * Starts the engine on a new GL surface; dataPath is the folder of its data files.
	 */
	public void init(String dataPath) {
	}

	public void resize(int width, int height) {
	}

	/**
	 * Loads the photo and its face points (leftEye, leftEar, rightEye, rightEar, mouth as x, y
	 * pairs in photo pixels; an absent ear is 0, 0).
	 */
	public void loadFace(Bitmap photo, int[] facePoints) {
	}

	/**
	 * Face points changed by the edit; applyEditResult keeps them, cancelEditResult drops them.
	 */
	public void editFacePoints(int[] facePoints) {
	}

	public void applyEditResult() {
	}

	public void cancelEditResult() {
	}

	/**
	 * Draws one frame; a pending effect request is done and a running recording ends.
	 */
	public void render() {
		if (mRequestPending) {
			mRequestPending = false;
			mRequestDone = true;
		}
		mRecording = false;
	}

	/**
	 * Selects the effect the next request builds.
	 */
	public void applyMonsterfyEffect(int effectMode) {
	}

	/**
	 * Asks for the face to be rebuilt with the selected effect.
	 */
	public void makeFatReq() {
		mRequestPending = true;
	}

	/**
	 * True once after a requested effect has been drawn.
	 */
	public boolean takeRequestDone() {
		boolean done = mRequestDone;
		mRequestDone = false;
		return done;
	}

	/**
	 * The next frame is drawn for a snapshot.
	 */
	public void prepareSnapshot() {
	}

	/**
	 * Records action for lengthMs (starting after delayMs) with the sound at soundPath into
	 * outputPath, as a GIF when gif is set, else as an MP4.
	 */
	public void recordVideo(int action, int lengthMs, int delayMs, String soundPath,
			String outputPath, boolean gif) {
		mRecording = true;
	}

	public boolean isRecording() {
		return mRecording;
	}

	/**
	 * Writes the current frame as the folder's thumbnail.
	 */
	public void updateThumbnail() {
	}

	public void stopAllEvents() {
	}

	public void startMonsterfyEvent(int event) {
	}

	public void startMedusaStone() {
	}

	public void stopBiteAnimation() {
	}

	public void setPropNumber(int propNumber) {
	}

	public void demonFireStart() {
	}

	public void makeAction(int action) {
	}

	public void startDevilTongue() {
	}

	public void stopDevilTongue() {
	}
}
