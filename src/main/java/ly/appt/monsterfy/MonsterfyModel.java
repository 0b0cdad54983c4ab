/*
 * Applies monster face effects to a photo through the native GL library, and keeps the effect
 * picker, the saved effect file and the analytics fields in step with the chosen effect code. A
 * model is built in one of two ways: from a saved folder, where readEffectFile restores the code,
 * or from a new bitmap and face, where saveEffect writes it. setEffect is the main entry point. It
 * stops running sounds and events, applies the new code in native code, arms a one-time reveal
 * that handleRevealActions later plays through playRevealAnimation, and posts UI work to a shared
 * static handler. Video clips are chosen by getRandomVideoAction, setCurrentVideoParameters and
 * getVideoSoundPath, all keyed on the effect code divided by ten. Touch gestures go to three
 * detectors that reset the native prop number when a gesture ends.
 */
package ly.appt.monsterfy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apptly.glJni.GL2JNILib;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.RotateGestureDetector;
import ly.appt.SoundEffects;
import ly.appt.blazar.Model;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.helper.GLSnapshotHelper;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;
import ly.appt.newphoto.NewPhotoActivity;

public class MonsterfyModel extends Model{
	/**
	 * Effect codes group variants by their hundreds, so integer division by ten gives the type id
	 * used in ALAppController.currentMonsterType and the switches below. For example, GHOST2 is
	 * 402/10 = 40, the same as GHOST, and DEVIL is 501/10 = 50. EDIT and BUYALL are picker entries
	 * rather than effects.
	 */
	public static final int WOLF=100;   public static final int WOLF2=102;   public static final int WOLF4=104;
	public static final int VAMPIRE = 200;
	public static final int GHOUL = 300;
	public static final int GHOST = 400; public static final int GHOST1=401; public static final int GHOST2=402;
	public static final int DEVIL = 501;
	public static final int PUPPET=600;
	public static final int INSECT = 700;
	public static final int CYCLOPS = 800; public static final int CYCLOPS1 = 801;
	public static final int BRIDE = 900;
	public static final int CLOWN = 1000;
	public static final int DEMON = 1100;
	public static final int MEDUSA = 1200;
	public static final int LIGHTNINGDEMON = 1300;
	public static final int ALIEN = 1400;
	public static final int ROBOT = 1500;
	public static final int EDIT = 9999;
	public static final int BUYALL = 10000; //id for buy all button in scrollable view
	
	/**
	 * Code of the effect currently applied. monster_effect_org holds the code read from the effect
	 * file and is the baseline for didChangeEffect; setEffect never updates it.
	 */
	protected int monster_effect;
	protected int monster_effect_org;
	/**
	 * A static handler, so every instance shares it. It posts to the looper of the thread that
	 * initialised the class.
	 */
	private static final Handler handler = new Handler();
	
	/**
	 * Opens a saved photo. The flags stay cleared until postLoadingFace clears isProcessing.
	 */
	public MonsterfyModel(Context context, String path) {
		super(context, path);

		shouldResetEvent = false;
		isSetUp = false;

		// This must run before the last line, because it sets monster_effect, which that line
		// divides by ten.
		readEffectFile();

		setLoaded();
		currentVideoAction = NONE_ACTION_INDEX;
		isProcessing = true;

		ALAppController.currentMonsterType = monster_effect/10;
	}

	/**
	 * Creates a model for a new photo and writes its effect file immediately, so the folder can be
	 * reopened with the path-only constructor.
	 */
	public MonsterfyModel(Context context, String path,
			Bitmap bitmap, FaceVectors face, Effect effectObj, boolean lastGlassesGender) {

		super(context, path);

		initializeCreate(bitmap);
		saveEffect(effectObj);

		shouldResetEvent = true;
		isSetUp = true;
		this.face = face;
		this.bitmap = bitmap;

		currentVideoAction = NONE_ACTION_INDEX;
		isProcessing = true;

	}
	
	/**
	 * Returns early, applying nothing, when the effect is null, is already selected, or is a
	 * locked ghost variant. EDIT switches to edit mode only. Any other code stops running sounds
	 * and events, records the code in both monster_effect and currentMonsterType, applies it
	 * natively and posts the per-effect start.
	 */
	@Override
	public void setEffect(final Effect effect) {
		
		if(effect == null){
			hideProgressBar();
			return;
		}
		
		final int effectMode = effect.getEffectMode(true);
		final Resources r = mContext.getResources();
		// Returning before the stop calls lets the current animation keep running when the
		// selected entry is tapped again.
		if(effectMode == monster_effect)return;
		else if(effectMode == GHOST1 || effectMode == GHOST2){
			// GHOST1 and GHOST2 stay locked until numOfHorde reaches 2 or everything is purchased.
			// For example, with numOfHorde 1 and no purchase, the invite dialog is shown instead.
			if(ALAppController.numOfHorde < 2 && !ALAppController.didPurchaseAll()){
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(r.getString(R.string.invite_title))
					   .setMessage(r.getString(R.string.invite_message));
				// The only action is copying the link to the clipboard. Nothing is applied, so
				// monster_effect keeps its previous value.
				builder.setPositiveButton(R.string.invite, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
		            	android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
		                android.content.ClipData clip = android.content.ClipData.newPlainText("Your link",ALAppController.getTapstreamWoMLink()); 
		                clipboard.setPrimaryClip(clip);
					}
				});
			
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				return;
			}
		}
		
		SoundEffects.stopSound();

		final GL2JNILib gl2JNILib = engine.getGl2jniLib();
		// Events are stopped before the EDIT check, so edit mode also starts with no native event
		// running.
		engine.getGl2jniLib().stopAllEvents();
		
		// The return comes before monster_effect and currentMonsterType change, so they still name
		// the previous effect, which postEdit reads.
		if (effectMode == EDIT){
			prepareEditMode();
			return;
			}

		ALAppController.currentMonsterType = effectMode/10;

		// This arms one reveal. handleRevealActions clears the flag on its first call, so the
		// reveal plays once per effect change.
		shouldDoAction = true;
		monster_effect = effectMode;

		showProgressBar();

		gl2JNILib.applyMonsterfyEffect(effectMode);
		gl2JNILib.makeFatReq();

		isProcessing = true;

		// Cleared here so that only the posted BRIDE branch can turn the tap tutorial back on.
		shouldShowTapTutorial = false;

		// Posted so that the picker highlight, the per-effect start and the window flag that makes
		// the window ignore touches all run on the handler's thread after setEffect returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				selectButtonAtIndex(effectMode);
				
				if(GHOUL == effectMode){
    				gl2JNILib.startMonsterfyEvent(MONSTERFY_EVENT_ELECTROCUTE);
    			}
    			else if(BRIDE == effectMode){
    				shouldShowTapTutorial = true;
    			}
    			else if(MEDUSA == effectMode){
    				gl2JNILib.startMedusaStone();
    			}
    			
				((NewPhotoActivity)mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
			    		WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

			}
		});
		hideProgressBar();
		super.setEffect(effect);
		
		//fb analytics
		ALAppController.currentContentType = getContentType(effectMode);
		ALAppController.currentContentName = getContentName(effectMode);
		
		// The analytics fields are assigned synchronously above and read inside this post. A later
		// setEffect that runs before the post would therefore log the newer values.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putString("content_type", ALAppController.currentContentType);
				bundle.putString("item_name", ALAppController.currentContentName);
				ALAppController.logEvent(mContext, "select_content", bundle);
			}
		});
	}
	
	/**
	 * Maps an effect code to its analytics type by dividing by ten, the same key the other
	 * switches use. Codes with no case, such as EDIT (999) or BUYALL (1000), give an empty string.
	 */
	String getContentType(int monsterType){
		String contentType = "";
		
		switch(monsterType/10){
			case ZOMBIE0/10: //zombify
			case ZOMBIE1/10: //zombify
			case ZOMBIE2/10: //zombify
				contentType = "Zombie";
				break;
			case WOLF/10: //werewolf
				contentType = "Werewolf";
				break;
			case VAMPIRE/10: //vampire
				contentType = "Vampire";
				break;
			case GHOUL/10: //ghoul
				contentType = "Ghoul";
				break;
			case GHOST/10: //ghost
				contentType = "Ghost";
				break;
			case DEVIL/10: //devil
				contentType = "Devil";
				break;
			case PUPPET/10: //puppet
				contentType = "Puppet";
				break;
			case INSECT/10: //insect
				contentType = "Insect";
				break;
			case CYCLOPS/10: //cyclops
				contentType = "Cyclops";
				break;
			case BRIDE/10: //bride
				contentType = "Bride";
				break;
			case CLOWN/10: //clown
				contentType = "Clown";
				break;
			case DEMON/10: //demon
				contentType = "Demon";
				break;
			case MEDUSA/10: //medusa
				contentType = "Medusa";
				break;
			// The lightning variant is reported with the same type as DEMON; only getContentName
			// tells the two apart.
			case LIGHTNINGDEMON/10: //demon
				contentType = "Demon";
				break;
			case ALIEN/10: //alien
				contentType = "Alien";
				break;
			case ROBOT/10: //robot
				contentType = "Robot";
				break;
		}
		
		return contentType;
	}
	
	/**
	 * Matches the exact code rather than code/10, so each variant gets its own name. For example,
	 * WOLF2 (102) maps to the ghost-eye name, while its type is still Werewolf.
	 */
	String getContentName(int monsterType){
		String contentName = "";
		
		switch(monsterType){
			case ZOMBIE0: //zombify
				contentName = "zombie_arrow";
				break;
			case ZOMBIE1:
				contentName = "zombie_crowbar";
				break;
			case ZOMBIE2:
				contentName = "zombie_joker_mouth";
				break;
			case WOLF:
				contentName = "werewolf_scratched_nose";
				break;
			case WOLF2:
				contentName = "werewolf_ghost_eye";
				break;
			case WOLF4:
				contentName = "werewolf_hairy";
				break;
			case VAMPIRE: 
				contentName = "vampire_pale_original";
				break;
			case GHOUL: 
				contentName = "ghoul_head_bolt";
				break;
			case GHOST: 
				contentName = "ghost_green_no_eyes";
				break;
			case GHOST1: 
				contentName = "ghost_yellow_eye_glow";
				break;
			case GHOST2: 
				contentName = "ghost_orange_skull";
				break;
			case DEVIL: 
				contentName = "devil_short_tan_horns";
				break;
			case PUPPET: 
				contentName = "puppet_marionette";
				break;
			case INSECT: 
				contentName = "insect_orange_eye";
				break;
			case CYCLOPS: 
				contentName = "cyclops_huge_iris";
				break;
			case CYCLOPS1: 
				contentName = "cyclops_green_skin";
				break;
			case BRIDE: 
				contentName = "bride_corpse";
				break;
			case CLOWN: 
				contentName = "clown_neon";
				break;
			case DEMON: 
				contentName = "demon_fire_eyes";
				break;
			case MEDUSA: 
				contentName = "medusa_copper_snakes";
				break;
			case LIGHTNINGDEMON: 
				contentName = "demon_lightning";
				break;
			case ALIEN: 
				contentName = "alien_tv_static";
				break;
			case ROBOT: 
				contentName = "robot_battle";
				break;
		}
		
		return contentName;
	}

	@Override
	public void postLoadingFace() {
		// A fresh handler posts the delayed reset. isProcessing, set to true by both constructors
		// and by setEffect, is cleared 500 after the face has loaded.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isProcessing = false;
			}
		}, 500);

		handler.post(new Runnable() {
			@Override
			public void run() {
				GL2JNILib gl2JNILib = engine.getGl2jniLib();
				// These are the same starts setEffect performs, applied here to the effect restored
				// from file.
				if (monster_effect == GHOUL) {
					gl2JNILib.startMonsterfyEvent(MONSTERFY_EVENT_ELECTROCUTE);
				} else if (monster_effect == BRIDE) {
					shouldShowTapTutorial = true;
				} else if (monster_effect == MEDUSA) {
					gl2JNILib.startMedusaStone();
				}
			}
		});
	}

	/**
	 * Highlights the stored effect's entry and then lets the scroll view select the same effect
	 * object.
	 */
	@Override
	public void setSelectedEffect() {
		selectButtonAtIndex(effect.getEffectMode(true));
		EffectsHorizontalScrollView sv = (EffectsHorizontalScrollView) 
		((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view);
		sv.setSelectedEffect(effect);
	}
	
	/**
	 * Hides every selection marker, then shows the marker of the last entry whose code matches.
	 * When no entry matches, index stays 0, so the first entry is highlighted.
	 */
	void selectButtonAtIndex(int monsterfyType){
		EffectsHorizontalScrollView sv = (EffectsHorizontalScrollView) 
			((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view);
		LinearLayout mContainer = sv.getContainer();
		// An empty or missing container returns before any marker changes.
		if(mContainer == null || mContainer.getChildCount() <= 0)return;

		int index = 0;
		for (int i=0; i<mContainer.getChildCount(); i++) {

			EffectView effectView = (EffectView) mContainer.getChildAt(i);
			if(effectView == null)continue;
			View selectionView = effectView.findViewById(R.id.selectionView);
			selectionView.setVisibility(View.GONE);
			if(effectView.getEffect().getEffectMode(true) == monsterfyType){
				index = i;
			}
		}

		EffectView effectView = (EffectView) mContainer.getChildAt(index);
		if(effectView == null)return;
		View selectionView = effectView.findViewById(R.id.selectionView);
		selectionView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Selects the effect of the container's last child.
	 */
	@Override
	public void scrollToStore() {
		EffectsHorizontalScrollView v = (EffectsHorizontalScrollView) 
		((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view);
		LinearLayout mContainer = v.getContainer();
		if(mContainer == null || mContainer.getChildCount() <= 0)return;
		
		EffectView effectView = (EffectView) 
		mContainer.getChildAt((mContainer.getChildCount()-1));
		v.setSelectedEffect(effectView.getEffect());
	}
	
	@Override
	public void updateEffectsHorizontalScrollView(){
		// Refreshes the picker, sets each entry's centre text, positions the invite badge and
		// hides the buy-all entry once everything is purchased.
		EffectsHorizontalScrollView v = (EffectsHorizontalScrollView) 
			((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view);
		LinearLayout mContainer = v.getContainer();
		if(mContainer == null || mContainer.getChildCount() <= 0)return;
		v.update();
		int inviteEffectIndex = -1;
		for (int i=0; i<mContainer.getChildCount(); i++) {
			EffectView effectView = (EffectView) mContainer.getChildAt(i);
			if(effectView == null)continue;
			String title = effectView.getEffect().getTitle();
			// Invite entries keep their own text. The last one is remembered only while numOfHorde
			// is below 2, and that gates the badge.
			if(title.startsWith("Invite")){
				if(ALAppController.numOfHorde < 2)inviteEffectIndex = i;
				continue;
			}
			effectView.setCenterText(title);
		}
		
		ImageView iv = (ImageView)((NewPhotoActivity)mContext).findViewById(R.id.invite_badge);
		// The badge is hidden first, so it stays hidden unless an invite index was found and
		// nothing has been purchased.
		iv.setVisibility(View.INVISIBLE);
		if(inviteEffectIndex != -1){
			if(!ALAppController.didPurchaseAll()){
				float scale = mContext.getResources().getDisplayMetrics().density;
				EffectView effectView = (EffectView) mContainer.getChildAt(0);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv.getLayoutParams();
				// Entries are 68dp apart; dp become pixels at the full density, e.g. at 2.75 and
				// index 3 this gives (int)(2.75*(3*68-22)) = 500 px.
				params.leftMargin = (int)(scale*(inviteEffectIndex * 68 - 22));
				params.topMargin = (int)(scale*18);
				iv.setLayoutParams(params);
				iv.setVisibility(View.VISIBLE);
			}
		}
		// Hides the first BUYALL entry and returns, so any later entries are left untouched.
		if(ALAppController.didPurchaseAll()){
			for (int i=0; i<mContainer.getChildCount(); i++) {
				EffectView effectView = (EffectView) mContainer.getChildAt(i);
				if(effectView == null)continue;
				if(effectView.getEffect().getEffectMode(true) == BUYALL){
					effectView.setVisibility(View.GONE);
					return;
				}
			}
		}
	}
	
	@Override
	public void handleActionDown() {
		//to clear tap tutorial
		ImageView iv = (ImageView)((NewPhotoActivity)mContext).findViewById(R.id.tapTutorialImage);
		// A touch down cancels any running tutorial animation before hiding the image that
		// setEffect may have armed for BRIDE.
		iv.clearAnimation();
		iv.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void handleRevealActions(){
		// The flag is cleared at once, so repeated calls after one effect change start only one
		// waiting thread. That thread sleeps 1000 and then runs playRevealAnimation on the
		// handler.
		if(shouldDoAction){
			shouldDoAction = false;
			
			try{
	            Thread t = new Thread(new Runnable() {
	    				
	                @Override
	                public void run() {
		                  try {
		            		Thread.sleep(1000);
		            		handler.post(new Runnable() {
	    						
	    						@Override
	    						public void run() {
	    							playRevealAnimation();
	    						}
	    					});
					       } 
		            	 catch (Exception epx) {
					            epx.printStackTrace();
				       }
	                }
	            });
	            t.start();
			} 
			catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	}
	
	/**
	 * Plays the opening native actions for the current type. Zombie, wolf, vampire, devil and
	 * puppet have cases; every other type does nothing.
	 */
	void playRevealAnimation(){
		final GL2JNILib gl2JNILib = engine.getGl2jniLib();
		
		switch(ALAppController.currentMonsterType){
		case ZOMBIE0/10:
		case ZOMBIE1/10:
		case ZOMBIE2/10:
			// A second one-second wait, so the zombie reveal (action 60) fires about two seconds
			// after handleRevealActions.
			try{
	            Thread t = new Thread(new Runnable() {
	    				
	                @Override
	                public void run() {
		                  try {
		            		Thread.sleep(1000);
		            		handler.post(new Runnable() {
	    						
	    						@Override
	    						public void run() {
	    							engine.getGl2jniLib().makeAction(60);//ACTION_REVEALa
	    						}
	    					});
					       } 
		            	 catch (Exception epx) {
					            epx.printStackTrace();
				       }
	                }
	            });
	            t.start();
			} 
			catch (Exception e) {
	            e.printStackTrace();
	        }
			break;
		case WOLF/10:
			// Action 34 plays at once and action 20 follows about 4000 later; in getVideoSoundPath
			// both map to files in the wolf branch.
			engine.getGl2jniLib().makeAction(34);//growla
			try{
	            Thread t = new Thread(new Runnable() {
	    				
	                @Override
	                public void run() {
	                	try{Thread.sleep(4000);}catch(InterruptedException e){e.printStackTrace();}
	                	handler.post(new Runnable() {
	    						
	    					@Override
	    					public void run() {
	    						engine.getGl2jniLib().makeAction(20);
	    					}
	    				});
	                }});
	            t.start();
			} 
			catch (Exception e) {
	            e.printStackTrace();
	        }
			break;
		case VAMPIRE/10:
			// Action 19 now and action 20 after 1000. Only VAMPIRE is matched here, not MEDUSA.
			gl2JNILib.makeAction(19);//flick open
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					gl2JNILib.makeAction(20);
				}
			}, 1000);
			break;
		case DEVIL/10:
			// The tongue starts at 1000 and stops at 3000, so it shows for about two seconds.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					gl2JNILib.startDevilTongue();
				}
			}, 1000);
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					gl2JNILib.stopDevilTongue();
				}
			}, 3000);
			break;
		case PUPPET/10:
			gl2JNILib.makeAction(56);
			break;
		}
		
	}

	public void closeDetailView(){

	}
	
	@Override
	protected void readEffectFile() {
		// Restores the saved effect and code from the folder's effect file. It sets both
		// monster_effect and monster_effect_org, so didChangeEffect starts from an unchanged
		// state.
		MonsterfyEffectFile effectFile = MonsterfyEffectFile.read(
				imageDirPath + "/effect");

		effect = effectFile.effect;

		monster_effect = monster_effect_org = effectFile.monster_effect;

		GL2JNILib gl2JNILib = engine.getGl2jniLib();
		// The engine needs the code applied here because a restored photo never passes through
		// setEffect.
		gl2JNILib.applyMonsterfyEffect(monster_effect);//case for loading current effect

		//fb analytics
		ALAppController.currentContentType = getContentType(monster_effect);
		ALAppController.currentContentName = getContentName(monster_effect);		
	}

	@Override
	protected void saveEffect(Effect effectObj) {
		// Persists the effect together with the current monster_effect, overwriting the folder's
		// effect file.
		this.effect = effectObj;
		MonsterfyEffectFile effectFile = new MonsterfyEffectFile(
				effectObj,
				monster_effect
		);
		effectFile.writeFile(imageDirPath + "/effect");
	}

	@Override
	public void writeFiles() {
		// Writes the bitmap and face held in the public fields, which only the bitmap constructor
		// sets.
		writeFiles(bitmap, face);
	}

	@Override
	public boolean didChangeEffect() {

		// A different code always counts as a change. With the same code, the result is didEdit,
		// which is then reset. For example, after one edit, the first call returns true and a
		// second call returns false.
		boolean didChange = true;
		if(monster_effect == monster_effect_org){
			didChange = didEdit;
			didEdit = false;
		}

		return didChange;
	}

	@Override
	public boolean updateThumbnailIfNeeded() {
		// Always refreshes the native thumbnail and rewrites the effect file, then reports true.
		engine.getGl2jniLib().updateThumbnail();
		saveEffect(effect);
		return true;
	}
	
	@Override
	public int getRandomVideoAction(){
		int index, action;
		// Picks a clip by type, monster_effect/10. Types with a list draw uniformly from it, ghost
		// to alien types return one fixed clip each, and unknown codes return the idle clip.
		int monsterificationType = monster_effect/10;
		int[] actions;
		Random rand = new Random();
		
		switch(monsterificationType){
		// GHOUL shares the zombie list; its type, 30, falls into the last branch of
		// getVideoSoundPath, where those files live.
		case GHOUL/10: 
			actions = zombie_video_actions;
			break;
		case WOLF/10:
			actions = wolf_video_actions;
			break;
		case VAMPIRE/10:
		// MEDUSA draws from the vampire list, which matches getVideoSoundPath sending MEDUSA to
		// the vampire files.
		case MEDUSA/10:
			actions = vampire_video_actions;
			break;
		case GHOST/10:
			return 90;
		case DEVIL/10:
			return 91;
		case PUPPET/10:
			return 92;
		case LIGHTNINGDEMON/10: 
			return 93;
		case ALIEN/10:
			return 94;
		case CLOWN/10: 			
			actions = clown_video_actions;
			break;
		case ROBOT/10: 			
			actions = robot_video_actions;
			break;
		case ZOMBIE0/10: case ZOMBIE1/10: case ZOMBIE2/10: case DEMON/10: case INSECT/10: case CYCLOPS/10: case BRIDE/10:
			actions = zombie_video_actions;
			break;
		default:
			// NONE_ACTION_INDEX is the idle video in getVideoSoundPath's fallback branch.
			return NONE_ACTION_INDEX;
		}
		
		// nextInt(length) gives 0 to length-1. For the five-entry lists, a draw of 3 returns the
		// fourth number, such as 60 for zombies.
		index = rand.nextInt(actions.length);
		action = actions[index];
		
		return action;
	}
	
	@Override
	public void effectRadioButtonTapped(){
		// Sound and native events are stopped before the base handler runs, the same order
		// setEffect uses.
		SoundEffects.stopSound();			
		engine.getGl2jniLib().stopAllEvents();
		super.effectRadioButtonTapped();
	} 
	
	@Override
	protected void setCurrentVideoParameters(int action){
		// Every action starts at length 6000 and delay 0; only the listed actions override the
		// length. For example, 73 gives 20000 and 91 gives 3500.
		currentVideoLength = 6000;
		currentVideoDelay = 0;
		switch(action){
	 		case 64:
	 			currentVideoLength = 10000;
	 			break;
	 		case 70:
	 			currentVideoLength = 12500;
	 			currentVideoDelay = 0;
				break;
	 		case 71:
	 			currentVideoLength = 12500;
	 			currentVideoDelay = 0;
 				break;
	 		case 72:
	 			currentVideoLength = 12500;
	 			currentVideoDelay = 0;
				break;
	 		case 73:
	 			currentVideoLength = 20000;
	 			currentVideoDelay = 0;
				break;
	 		case 74:
	 			currentVideoLength = 19500;
	 			currentVideoDelay = 0;
				break;
	 		case 75:
	 			currentVideoLength = 21700;
	 			currentVideoDelay = 0;
				break;
	 		case 82:
	 			currentVideoLength = 5800;
	 			currentVideoDelay = 0;
	 			break;
	 		case 83:
	 			currentVideoLength = 6500;
	 			currentVideoDelay = 0;
	 			break;
	 		case 90:
	 			currentVideoLength = 5000;
	 			currentVideoDelay = 0;
	 			break;
	 		case 91:
	 			currentVideoLength = 3500;
	 			currentVideoDelay = 0;
	 			break;
	 		case 92:
	 			currentVideoLength = 12000;
	 			currentVideoDelay = 0;
	 			break;
	 		case 93:
	 			currentVideoLength = 9000;
	 			currentVideoDelay = 0;
	 			break;
	 		case 94:
	 			currentVideoLength = 8500;
	 			currentVideoDelay = 0;
	 			break;
	 		default:
	 			break;
		}
	}
	
	@Override
	protected String getVideoSoundPath(int num){
		// The branch depends on currentMonsterType rather than monster_effect. setEffect and the
		// path constructor set the two together.
		String fn = "";
		String ext = ".mp4";	
		
		// The branch is picked by monster type because action numbers overlap. For example, 21 is
		// a wolf reveal here but the vampire growl below, and 60 to 64 mean different files for
		// robot and zombie.
		if(ALAppController.currentMonsterType == WOLF/10){
			switch(num){
			case 20: 	fn = "wolf_revealb22050m";		break;
			case 21: 	fn = "wolf_revealc22050m";		break;
			case 22: 	fn = "wolf_reveald22050m";		break;
			case 34: 	fn = "wolf_growla22050m";		break;
			case 35:	fn = "wolf_growlb22050m";		break;
			}
		}
		else if(ALAppController.currentMonsterType == VAMPIRE/10 || ALAppController.currentMonsterType == MEDUSA/10){
			switch(num){
			case 17: fn = "reveala22050m";			break;
			case 18: 	fn = "tongue22050m";		break;
			case 19: fn = "flick_open22050m";	break;
			case 21: 	fn = "growla22050m";		break;
			case 22:	fn = "growlb22050m";		break;
			}
		}
		else if(ALAppController.currentMonsterType == ROBOT/10){
			switch (num) {
	    	case 60:
	    		fn = "robotify_reveala";
	    		break;
	    	case 61:
	    		fn = "robotify_revealb";
	    		break;
	    	case 62: 
	    		fn = "robotify_revealc";
	    		break;
	    	case 63:
	    		fn = "robotify_reveald";
	    		break;
	    	case 64:
	    		fn = "robotify_frenzya";
	    		break;
			}
		}
		else{
			switch (num) {
	    	case 0:
	    		fn = "zombify_idle_video";
	    		break;
	    	case 56:
	    		fn = "zombify_meat";
	    		break;
	    	case 57:
	    		fn = "zombify_teeth";
	    		break;
	    	case 58:
	    		fn = "zombify_tongue";
	    		break;
	    	case 60: 
	    		fn = "zombify_reveala";
	    		break;
	    	case 64:
	    		fn = "zombify_frenzya";
	    		break;
	    	case 70:
	    		fn = "zombify_gunshot_gun_video";
	    		break;
	    	case 71:
	    		fn = "zombify_gunshot_shotgun_video";
	    		break;
	    	case 72:
	    		fn = "zombify_gunshot_machinegun_video";
	    		break;
	    	case 73:
	    		fn = "zombify_electrocution_video";
	    		break;
	    	case 74:
	    		fn = "zombify_fire_video";
	    		break;
	    	case 75:
	    		fn = "zombify_piranha_video";
	    		break;
	    	case 82: 
	    		fn = "monsterify_joker_laugh01";
	    		break;
	    	case 83:
	    		fn = "monsterify_joker_laugh02";
	    		break;
	    	case 90:
	    		fn = "monsterify_ghost_puke_video";
	    		break;
	    	case 91:
	    		fn = "monsterify_devil_tongue_video";
	    		break;
	    	case 92:
	    		fn = "monsterify_puppet_bite_video";
	    		break;
	    	case 93:
	    		fn = "monsterify_lighting_demon_video";
	    		break;
	    	case 94:
	    		fn = "monsterify_alien_video";
	    		break;
			}
		}
		
		// For example, robot type with action 61 gives the blazar path followed by
		// videosound/robotify_revealb.mp4.
		return DataManager.getBlazarPath() + "videosound/" + fn + ext;
	}
	
	@Override
	public Bitmap getPixels(int x, int y, int w, int h, GL10 gl) {
		// The frame is read once. If the watermark resource decodes, the result is the second
		// savePixels call, given that frame and the watermark; otherwise the plain frame is
		// returned.
		Bitmap bmp = GLSnapshotHelper.savePixels(x, y , w, h, gl);
		Bitmap watermark = BitmapFactory.decodeResource(
				ApptlyApplication.context().getResources(), 
				R.drawable.watermark);
		if(watermark != null) return GLSnapshotHelper.savePixels(x, y, w, h, gl, bmp, watermark);
		return bmp;
	}
	
	/**
	 * Event ids for startMonsterfyEvent. Within this class, only ELECTROCUTE is passed, for GHOUL.
	 */
	public final int MONSTERFY_EVENT_TOUCHOFSUN = 0;
	public final int MONSTERFY_EVENT_SILVERCROSS = 1;
	public final int MONSTERFY_EVENT_HOLYWATER = 2;
	public final int MONSTERFY_EVENT_REDEYE = 3;
	public final int MONSTERFY_EVENT_FULLMOON = 4;
	public final int MONSTERFY_EVENT_GUNSHOTPISTOL = 5;
	public final int MONSTERFY_EVENT_GUNSHOTSHOTGUN = 6;
	public final int MONSTERFY_EVENT_GUNSHOTMACHINEGUN = 7;
	public final int MONSTERFY_EVENT_FIRE = 8;
	public final int MONSTERFY_EVENT_PIRANHA = 9;
	public final int MONSTERFY_EVENT_ELECTROCUTE = 10;

	/**
	 * Action pools for getRandomVideoAction. Each number must have a file in the getVideoSoundPath
	 * branch for the same type, and a length in setCurrentVideoParameters if it should differ from
	 * 6000.
	 */
	int[] zombie_video_actions = {56, 57, 58, 60, 64};
	int[] vampire_video_actions = {17, 18, 19, 21, 22};
	int[] wolf_video_actions = {20, 21, 22, 34, 35};
	int[] clown_video_actions = {82, 83};
	int[] robot_video_actions = {60, 61, 62, 63, 64};

	/**
	 * ZOMBIE0 to ZOMBIE2 are 0, 10 and 20, so their types are 0, 1 and 2, which stay clear of
	 * WOLF's 10. NONE_ACTION_INDEX shares the value 0 but names the idle clip.
	 */
	public static final int NONE_ACTION_INDEX = 0;
	public static final int ZOMBIE0 = 0;
	public static final int ZOMBIE1 = 10;
	public static final int ZOMBIE2 = 20;

	@Override
	public void onViewCreated() {
		showProgressBar();
	}

	@Override
	public void prepareToGoBackToScrollView() {
		// The native bite animation is stopped before the base class leaves the effect.
		engine.getGl2jniLib().stopBiteAnimation();
		super.prepareToGoBackToScrollView();
	}

	@Override
	public void prepareEditMode() {
		// setEffect reaches this for EDIT after stopping all events; the bite animation is stopped
		// here as well.
		engine.getGl2jniLib().stopBiteAnimation();
		super.prepareEditMode();
	}

	/**
	 * Set only by the bitmap constructor and read by writeFiles.
	 */
	public FaceVectors face;
	public Bitmap bitmap;

	PanGestureListener listener;
	PanGestureDetector detector;
	CustomRotationGestureDetector rotateGestureDetector;
	CustomScaleGestureDetector scaleGestureDetector;

	{
		// Runs for every instance right after the superclass constructor, so each model owns its
		// own detectors. The listeners read mContext and engine only when a gesture arrives.
		listener = new PanGestureListener();
		detector = new PanGestureDetector(ApptlyApplication.context(), listener);

		rotateGestureDetector = new CustomRotationGestureDetector(new RotateGestureDetector.SimpleOnRotateGestureListener() {
			// Returning true tells the detector that the rotation was handled.
			public boolean onRotate(float dDegreeZ, float dDegreeY, float dDegreeX) {
				int width = ((NewPhotoActivity)mContext).mEffectsFragment.getGLViewWidth();
				int height = ((NewPhotoActivity)mContext).mEffectsFragment.getGLViewHeight();
				GL2JNILib gl2JNILib = engine.getGl2jniLib();

				return true;
			}
		});

		scaleGestureDetector = new CustomScaleGestureDetector(ApptlyApplication.context(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Returning true from onScale keeps the scale gesture going.
				int width = ((NewPhotoActivity)mContext).mEffectsFragment.getGLViewWidth();
				int height = ((NewPhotoActivity)mContext).mEffectsFragment.getGLViewHeight();
				GL2JNILib gl2JNILib = engine.getGl2jniLib();

				int screenX = (int) detector.getFocusX();
				int screenY = (int) detector.getFocusY();
				float scale = detector.getScaleFactor();

				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
			}
		});
	}
	
	
	@Override
	public void handlePanGesture(MotionEvent event) {
		detector.onTouchEvent(event);
	}

	@Override
	public void handleRotationGesture(MotionEvent event) {
		rotateGestureDetector.onTouchEvent(event);
	}

	@Override
	public void handleScaleGesture(MotionEvent event) {
		scaleGestureDetector.onTouchEvent(event);
	}

	class PanGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			// Returning true marks each scroll as consumed.
			int width = ((NewPhotoActivity)mContext).mEffectsFragment.getGLViewWidth();
			int height = ((NewPhotoActivity)mContext).mEffectsFragment.getGLViewHeight();
			GL2JNILib gl2JNILib = engine.getGl2jniLib();


			// Movement is scaled by the view height on both axes, and X is negated. For example,
			// distanceX 50 on a 1000-pixel-high view gives xMove -0.05.
			float xMove = -distanceX / height;
			float yMove = distanceY / height;
			return true;
		}
	}

	class PanGestureDetector extends GestureDetector {
		public PanGestureDetector(Context context, OnGestureListener listener) {
			super(context, listener);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// The base detector sees every event first. When the gesture ends, up or cancel resets
			// the native prop number to -1. The method always returns false whatever the base
			// detector reports.
			super.onTouchEvent(ev);

			GL2JNILib gl2JNILib = engine.getGl2jniLib();
			switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
					gl2JNILib.setPropNumber(-1);
				break;
				case MotionEvent.ACTION_CANCEL:
					gl2JNILib.setPropNumber(-1);
				break;
			}
			return false;
		}
	}

	class CustomRotationGestureDetector extends RotateGestureDetector {
		public CustomRotationGestureDetector(OnRotateListener listener) {
			super(listener);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Same pattern as the pan detector: let the base class process the event, reset the
			// prop number to -1 on up or cancel, and return false.
			super.onTouchEvent(ev);

			GL2JNILib gl2JNILib = engine.getGl2jniLib();
			switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
					gl2JNILib.setPropNumber(-1);
					break;
				case MotionEvent.ACTION_CANCEL:
					gl2JNILib.setPropNumber(-1);
					break;
			}
			return false;
		}
	}

	class CustomScaleGestureDetector extends ScaleGestureDetector {
		public CustomScaleGestureDetector(Context context, OnScaleGestureListener listener) {
			super(context, listener);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Same pattern for scale gestures, so all three detectors clear the prop number when a
			// gesture ends.
			super.onTouchEvent(ev);

			GL2JNILib gl2JNILib = engine.getGl2jniLib();
			switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
					gl2JNILib.setPropNumber(-1);
					break;
				case MotionEvent.ACTION_CANCEL:
					gl2JNILib.setPropNumber(-1);
					break;
			}
			return false;
		}
	}

	@Override
	public void postEdit(){
		// Only DEMON restarts its fire after an edit. setEffect's EDIT path leaves monster_effect
		// unchanged, so this sees the effect that was active before editing.
		if(monster_effect == DEMON) engine.getGl2jniLib().demonFireStart();
	}
}
