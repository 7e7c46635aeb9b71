package main;

import javax.microedition.lcdui.Image;

import unnamed.Dialog;
import unnamed.Draw;
import unnamed.Drawable;
import unnamed.Menu;
import unnamed.TileMap;

public final class EquipMenu extends GameBase implements Drawable {
	private Menu menu=new Menu();
	private static Animator animator=new Animator();
	public static Image[] rowImages=new Image[5];
	private Image hudImage;
	private Image coolImage;
	private Image faceImage;
	private Image itemIcons;
	private Image slotImage;
	private Image headImage;
	private Image moneyImage;
	private Image attributeImage;
	private Image noticeImage;
	private Image[] flashImages=new Image[3];
	private Image luckBackground;
	private Image luckKey;
	private Image luckIcon;
	public static Image titleImage;
	private static Image numberImage;
	public static Image[] iconImages2=new Image[2];
	private static Image[] comboImages=new Image[2];
	private static Image tashImage;
	private static Image pointImage;
	private static Image weaponIcons;
	private static Image bossBarIcon;
	public static Image shadowImage;
	public static Image arrowImage;
	public static Image[] effectFrames=new Image[10];
	private static Image[] splashImages=new Image[10];
	private static Image logoImage;
	private static Image logoText;
	private static Image logoBackground;
	public static Image cursorImage;
	public static Image markImage;
	public static Image shopImage;
	public static Image dialogImage;
	public static Image portraitImage;
	public static Image keyHintImage;
	private static Image[] waveImages=new Image[3];
	public static byte noticeState=0;
	/**
	 * Entries 1 to length-3 are the rows the pause menu cycles through; index 0 is never selected,
	 * and the last entry is chosen directly when at most one row is enabled. Bit 0x20000 marks an
	 * entry as disabled.
	 */
	private static int[] mainMenuItems={39,1,2,3,4,5,35,36};
	static boolean comboActive=false;
	private static int comboCount;
	private static int comboPop=0;
	private static int comboTimer=0;
	private static int[] menuItems;
	private static int selectedItem;
	private static int enabledItemCount;
	private static byte subPage;
	private static int loadStep;
	private static boolean keyHintVisible=false;
	private static boolean itemBarHidden=false;
	public static String pendingText=null;
	private int selection;
	private Image[] cgImages;
	private static int flashFrame=0;
	private int waveDirection;
	private int waveOffset;
	static int progress=0;
	static int messageIndex;
	public static boolean[] switches=new boolean[5];
	static byte[] flags=new byte[31];
	static boolean storyMode=false;
	static boolean pauseRequested=false;
	static int pendingEvent=-1;
	private static int currentSlot;
	private static String[] pauseItems;
	private static boolean failed;
	private boolean openedInGame;
	public static boolean paused;
	static int noticeTimer;
	int messageTimer;
	private int keyHintFrame;
	private static int[] keyHints;
	private static int keyHintActor;
	private static int[][] messageSlots;
	private static String[] messageTexts;
	private static int lastMessage;
	private static int bossHp;
	private static int bossId;
	private static int pendingAction;
	static String[] storyTexts;

	private void updatePauseMenu(){
		// Rebuilt every frame so the row always matches the current sound setting.
		pauseItems[3]=GameBase.soundOn?"\u6e38\u620f\u58f0\u97f3\uff1a\u5f00\u542f":"\u6e38\u620f\u58f0\u97f3\uff1a\u5173\u95ed";
		// The failure screen and soft keys are drawn only on the first frame after stateFrame is
		// reset, so every path that changes the view sets stateFrame back to 0.
		if (GameBase.stateFrame==0){
			if (!failed){
				Dialog.drawSoftKeys(GameBase.screen,"\u786e\u8ba4",null);
			}else{
				TileMap.draw(GameBase.cameraX,GameBase.cameraY,GameBase.screen);
				Animator.drawEffects();
				Dialog.drawBorderedString(GameBase.screen,"\u6e38\u620f\u5931\u8d25",-1,104,0,16777215,20);
				drawHud();
				Dialog.drawSoftKeys(GameBase.screen,"\u9000\u51fa","\u7ee7\u7eed\u6e38\u620f");
			}
			GameBase.stateFrame++;
		}
		if (!failed){
			drawMenu(pauseItems,GameBase.menuIndex-1,true,false,-1);
			if (enabledItemCount>1){
				// items flagged with 0x20000 are disabled and skipped
				if ((GameBase.keys&0x1414)!=0){
					// Wraps from 1 to length-3 (5 for eight entries) and skips disabled rows. It
					// terminates only because more than one enabled row exists in that range.
					do{
						if (--GameBase.menuIndex<=0)
							GameBase.menuIndex=menuItems.length-3;
					}while ((menuItems[GameBase.menuIndex]&0x20000)!=0);
					GameBase.stateFrame=0;
				}else if ((GameBase.keys&0x2940)!=0){
					do{
						if (++GameBase.menuIndex>menuItems.length-3)
							GameBase.menuIndex=1;
					}while ((menuItems[GameBase.menuIndex]&0x20000)!=0);
					GameBase.stateFrame=0;
				}
				if (((GameBase.keys&0x4020)!=0||(GameBase.keys&0x8000)!=0)&&enabledItemCount>1){
					selectedItem=menuItems[GameBase.menuIndex];
					pendingAction=3;
				}
			}else{
				// With one or no enabled row the last array entry is taken at once; with none,
				// selectMenuItem runs here and again in the block below in the same frame.
				selectedItem=menuItems[menuItems.length-1];
				pendingAction=3;
				if (enabledItemCount==0)
					selectMenuItem(selectedItem);
			}
			if (pendingAction>0){
				selectMenuItem(selectedItem);
				GameBase.stateFrame=0;
				pendingAction=0;
				return;
			}
		}else{
			// On the failure screen the game reloads the save in the current slot when one exists,
			// and returns to the title otherwise.
			if (isPressed(65536)){
				selection=0;
				if (hasSave(currentSlot)){
					resetGame(true);
					loadSave(currentSlot);
					GameBase.state=2;
					return;
				}
				returnToTitle();
				return;
			}
			if (isPressed(32768))
				returnToTitle();
		}
	}

	/**
	 * The failed flag makes the pause state show the failure screen, drawn in full on its first
	 * frame.
	 */
	public static void showFailure(){
		GameBase.stateFrame=0;
		failed=true;
		GameBase.state=9;
	}

	/**
	 * Runs one step per frame. Step 0 only draws the bar, 4 to 14 only advance it, 15 loads the cg
	 * images, and the next frame switches to state 4.
	 */
	private void updateLoading(){
		Draw.fillScreen(GameBase.screen,0);
		GameBase.screen.drawImage(splashImages[1],0,0,20);
		// The shift binds after the subtraction, so the text is centred in a 20 pixel band at y
		// 173; a font height of 12 gives y 177.
		Dialog.drawBorderedString(GameBase.screen,"\u88c5\u8f7d\u4e2d....",-1,173+(20-Drawable.fontHeight>>1),15597476,6362880,20);
		// progress bar over 16 loading steps
		int barWidth=176*loadStep/16;
		GameBase.screen.setColor(16711680);
		GameBase.screen.drawLine(0,207,176,207);
		GameBase.screen.setColor(16777215);
		GameBase.screen.drawLine(0,207,barWidth,207);
		if (loadStep!=0){
			if (loadStep==1){
				logoText=null;
				logoImage=null;
				logoBackground=null;
				System.gc();
			}else if (loadStep==2){
				// Each image is loaded only if still null, so a second pass keeps what is already
				// loaded. A failed load is swallowed and the remaining images in the block are
				// skipped.
				try{
					if (splashImages[2]==null)
						splashImages[2]=Image.createImage("/splash2.png");
					if (splashImages[6]==null)
						splashImages[6]=Image.createImage("/splash6.png");
					if (splashImages[9]==null)
						splashImages[9]=Image.createImage("/splash9.png");
					if (weaponIcons==null)
						weaponIcons=Image.createImage("/weapsmllicon.png");
					if (pointImage==null)
						pointImage=Image.createImage("/point.png");
					if (numberImage==null)
						numberImage=Image.createImage("/num.png");
					if (moneyImage==null)
						moneyImage=Image.createImage("/money.png");
					if (attributeImage==null)
						attributeImage=Image.createImage("/shuxing.png");
					if (tashImage==null)
						tashImage=Image.createImage("/tash.png");
					if (coolImage==null)
						coolImage=Image.createImage("/cool2.png");
					if (headImage==null)
						headImage=Image.createImage("/head1.png");
					if (luckBackground==null)
						luckBackground=Image.createImage("/goodluckBK.png");
					if (luckKey==null)
						luckKey=Image.createImage("/goddluckkey.png");
					if (luckIcon==null)
						luckIcon=Image.createImage("/goodluckico.png");
				}catch (Exception e){}
			}else if (loadStep==3){
				loadCommonImages();
			}else if (loadStep<=3||loadStep>14){
				if (loadStep!=15){
					GameBase.stateFrame=1;
					GameBase.state=4;
					return;
				}
				// cgImages must be allocated before step 15, or reading its length throws.
				for (int i=0;i<cgImages.length;i++){
					try{
						cgImages[i]=Image.createImage("/cg/cg"+(i+1)+".png");
					}catch (Exception e){}
				}
			}
		}
		loadStep++;
	}

	private void updateOptionPage(){
		// Leaving returns to state 5 when opened from the title, otherwise to the pause state with
		// a fresh first frame. The scroll is reset so the next text page starts at its top.
		if ((GameBase.keys&0x10000)!=0){
			if (!openedInGame){
				GameBase.state=5;
			}else{
				GameBase.stateFrame=0;
				GameBase.state=9;
			}
			Dialog.resetScroll();
			return;
		}
		if (subPage==2){
			Draw.drawImage(GameBase.screen,splashImages[2],0,0);
			Draw.drawImage(GameBase.screen,splashImages[9],0,0);
			// The shift binds after the subtraction, so the title is centred in the top 30 pixels.
			Dialog.drawBorderedString(GameBase.screen,"\u6e38\u620f\u8bbe\u7f6e",-1,30-Drawable.fontHeight>>1,15597476,6895442,20);
			String s=GameBase.soundOn?"\u6e38\u620f\u58f0\u97f3\uff1a\u5f00\u542f"
					:"\u6e38\u620f\u58f0\u97f3\uff1a\u5173\u95ed";
			Dialog.drawBorderedString(GameBase.screen,s,176-Drawable.font.stringWidth(s)>>1,104,0,16777215,20);
			Dialog.drawSoftKeys(GameBase.screen,"\u66f4\u6539","\u8fd4\u56de");
			if (isPressed(49184)){
				GameBase.soundOn=!GameBase.soundOn;
				if (GameBase.soundOn){
					menu.play("menu",true,1);
					return;
				}
				menu.stop();
				return;
			}
		}else if (subPage==4){
			Dialog.drawTextPage(GameBase.screen,BagMenu.aboutText,88,35,splashImages[2],splashImages[9]);
			Dialog.drawBorderedString(GameBase.screen,"\u6e38\u620f\u5173\u4e8e",-1,30-Drawable.fontHeight>>1,15597476,6895442,20);
			if (isPressed(5140))
				Dialog.scrollUp();
			if (isPressed(10560)){
				Dialog.scrollDown();
				return;
			}
		}else if (subPage==3){
			Dialog.drawTextPage(GameBase.screen,BagMenu.helpText,88,35,splashImages[2],splashImages[9]);
			Dialog.drawBorderedString(GameBase.screen,"\u6e38\u620f\u5e2e\u52a9",-1,30-Drawable.fontHeight>>1,15597476,6895442,20);
			if (isPressed(5140))
				Dialog.scrollUp();
			if (isPressed(10560))
				Dialog.scrollDown();
		}
	}

	private void drawGame(){
		Scene.prepare();
		animator.update(true);
		Scene.finish();
		// some poses of the hero are drawn full screen instead of the map
		if (GameBase.actors[0].action==4&&GameBase.actors[0].actionFrame==0){
			Draw.fillScreen(GameBase.screen,0);
			Draw.drawRegion(GameBase.screen,rowImages[4],0,80,127,26,0,198);
		}else if (GameBase.actors[0].action==3&&GameBase.actors[0].actionFrame==0){
			Draw.fillScreen(GameBase.screen,0);
			Draw.drawRegion(GameBase.screen,rowImages[3],0,80,100,25,0,84);
		}else if (GameBase.actors[0].action==38&&GameBase.actors[0].actionFrame==0){
			Draw.fillScreen(GameBase.screen,0);
			Draw.drawRegion(GameBase.screen,rowImages[4],0,80,107,26,0,145);
		}else if (GameBase.actors[0].action==39&&GameBase.actors[0].actionFrame==0){
			Draw.fillScreen(GameBase.screen,0);
			Draw.drawRegion(GameBase.screen,rowImages[4],0,80,109,29,0,190);
		}else
			TileMap.draw(GameBase.cameraX,GameBase.cameraY,GameBase.screen);
		if (GameBase.state==7){
			Animator.drawEffects();
			if (bossHp>0){
				Draw.drawImage(GameBase.screen,bossBarIcon,27,177);
				GameBase.screen.setColor(16711680);
				// Width scales to 100 pixels; 30 of 120 hit points gives 25.
				GameBase.screen.fillRect(38,181,100*bossHp/BagMenu.bossMaxHp(bossId),3);
			}
			// The timer counts down even in scenes 1 and 2, where the text is not drawn.
			if (messageTimer>0){
				messageTimer--;
				if (GameBase.sceneId!=1&&GameBase.sceneId!=2){
					String s=String.valueOf(statusTexts[messageIndex]);
					Dialog.drawBorderedString(GameBase.screen,s,-1,208-Drawable.fontHeight>>1,0,16777215,20);
				}
			}
			drawKeyHint();
			if (GameBase.sceneId==1||GameBase.sceneId==2){
				Draw.drawImage(GameBase.screen,waveImages[0],0,130+waveOffset);
				Draw.drawImage(GameBase.screen,waveImages[1],0,90+waveOffset/2);
				Draw.drawImage(GameBase.screen,waveImages[1],0,120-waveOffset/2);
				Draw.drawImage(GameBase.screen,waveImages[2],0,110-waveOffset);
				// The offset bounces between 0 and 20 one pixel per frame; the inner layers move
				// at half speed in the opposite direction.
				switch (waveDirection){
					case 0:
						waveOffset++;
						if (waveOffset>=20)
							waveDirection=1;
						break;
					case 1:
						waveOffset--;
						if (waveOffset==0)
							waveDirection=0;
						break;
					default:
						break;
				}
			}
			drawHud();
			// A flash started at 1 shows image 0 for frames 1 to 3 and image 1 for 4 to 6, then
			// ends at 7. The bursts from 10 to 21 play only when flashFrame is set into that
			// range.
			if (flashFrame!=0){
				if (flashFrame<=3){
					Draw.drawImage(GameBase.screen,flashImages[0],0,0);
					flashFrame++;
					return;
				}
				if (flashFrame<=6){
					Draw.drawImage(GameBase.screen,flashImages[1],0,0);
					flashFrame++;
					return;
				}
				if (flashFrame>=10&&flashFrame<=12){
					Draw.drawImage(GameBase.screen,flashImages[2],0,68);
					Draw.drawImage(GameBase.screen,flashImages[2],57,158);
					flashFrame++;
					return;
				}
				if (flashFrame>=13&&flashFrame<=15){
					Draw.drawImage(GameBase.screen,flashImages[2],90,68);
					Draw.drawImage(GameBase.screen,flashImages[2],157,158);
					Draw.drawImage(GameBase.screen,flashImages[2],-100,158);
					flashFrame++;
					return;
				}
				if (flashFrame>=16&&flashFrame<=18){
					Draw.drawImage(GameBase.screen,flashImages[2],57,68);
					Draw.drawImage(GameBase.screen,flashImages[2],0,158);
					flashFrame++;
					return;
				}
				if (flashFrame>=19&&flashFrame<=21){
					Draw.drawImage(GameBase.screen,flashImages[2],-100,68);
					Draw.drawImage(GameBase.screen,flashImages[2],157,68);
					Draw.drawImage(GameBase.screen,flashImages[2],30,158);
					flashFrame++;
					return;
				}
				flashFrame=0;
			}
		}
	}

	private void openPauseMenu(){
		GameBase.state=9;
		GameBase.menuIndex=1;
		menuItems=mainMenuItems;
		enabledItemCount=0;
		for (int i=1;i<=menuItems.length-3;i++){
			if ((menuItems[i]&0x20000)==0)
				enabledItemCount++;
		}
		// Without this guard the skip loop below would never end when every row is disabled.
		if (enabledItemCount>0){
			while ((menuItems[GameBase.menuIndex]&0x20000)!=0){
				if (++GameBase.menuIndex>menuItems.length-3)
					GameBase.menuIndex=1;
			}
		}
		pendingAction=0;
		selectedItem=-1;
		GameBase.stateFrame=0;
		menu.stop();
	}

	private void drawNotice(){
		Draw.drawImage(GameBase.screen,noticeImage,19,66);
		// The check happens only on the frame the timer reaches 30; a state that becomes 1 after
		// that is not advanced here.
		if (++noticeTimer==30&&noticeState==1)
			noticeState=2;
	}

	/**
	 * A negative value clears all four digits and hides the hint. The lowest digit goes first, so
	 * 4021 gives 1, 2, 0, 4; the last entry takes everything above the hundreds.
	 */
	public static void showKeyHint(int keys,int actor){
		if (keys<0){
			keyHints[0]=keys;
			keyHints[1]=keys;
			keyHints[2]=keys;
			keyHints[3]=keys;
			keyHintVisible=false;
			return;
		}
		keyHintActor=0;
		// one decimal digit per key to show
		keyHints[0]=keys%10;
		keyHints[1]=keys/10%10;
		keyHints[2]=keys/100%10;
		keyHints[3]=keys/1000;
		keyHintVisible=true;
	}

	private void drawKeyHint(){
		if (keyHintVisible&&GameBase.state==7&&GameBase.sceneId!=610){
			// Actor coordinates are shifted right by 8 to get pixels before the camera is
			// subtracted.
			int baseX=(GameBase.actors[keyHintActor].x>>8)-GameBase.cameraX-9;
			int baseY=(GameBase.actors[keyHintActor].y>>8)-GameBase.cameraY-18;
			for (int i=0;i<keyHints.length;i++){
				if (keyHints[i]>0){
					int x;
					int y;
					if (keyHintActor==0){
						switch (keyHints[i]){
							case 1:
								x=baseX;
								y=baseY-18+GameBase.actors[0].offset[1];
								break;
							case 2:
								x=baseX-18;
								y=baseY-14;
								break;
							case 4:
								x=baseX+18;
								y=baseY-14;
								break;
							default:
								x=baseX;
								y=baseY+GameBase.actors[0].offset[1];
								break;
						}
					}else{
						x=baseX;
						y=baseY+GameBase.actors[keyHintActor].offset[1];
					}
					GameBase.screen.setClip(x,y,18,18);
					// the bubble blinks between two frames
					if (keyHintFrame%6<3){
						GameBase.screen.drawImage(keyHintImage,x,y-24,20);
						// Digit n selects the 12 pixel icon column n-1; a digit of 0 is never
						// drawn.
						int icon=keyHints[i]-1;
						int iconY=y+3;
						int iconX=x+3;
						GameBase.screen.setClip(iconX,iconY,12,12);
						GameBase.screen.drawImage(keyHintImage,iconX-icon*12,iconY,20);
					}else{
						GameBase.screen.drawImage(keyHintImage,x-18,y-24,20);
						int icon=keyHints[i]-1;
						int iconY=y+3;
						int iconX=x+3;
						GameBase.screen.setClip(iconX,iconY,12,12);
						GameBase.screen.drawImage(keyHintImage,iconX-icon*12,iconY-12,20);
					}
				}
			}
			keyHintFrame++;
		}
	}

	private void drawHud(){
		if (TileMap.hideHud)
			return;
		for (int i=0;i<messageSlots.length;i++){
			if (messageSlots[i][0]==1){
				GameBase.screen.setClip(0,0,176,60);
				GameBase.screen.setColor(16777215);
				GameBase.screen.setFont(Drawable.font);
				GameBase.screen.drawString(messageTexts[i],176-Drawable.font.stringWidth(messageTexts[i]),messageSlots[i][1],20);
				// Messages rise 2 pixels per frame and free their slot once above -20.
				messageSlots[i][1]-=2;
				if (messageSlots[i][1]<-20)
					messageSlots[i][0]=0;
			}
		}
		if (comboCount>=1){
			Draw.drawRegion(GameBase.screen,comboImages[1],140,33,26,29,200,0);
			if (comboCount/10>0)
				Draw.drawDigit(GameBase.screen,comboImages[0],comboCount/10,120,40,15,14,1);
			// The units digit is drawn large for two frames after comboPop is reset, then small.
			switch (comboPop){
				case 0:
				case 1:
					Draw.drawDigit(GameBase.screen,comboImages[1],comboCount%10,120,36,20,19,0);
					comboPop++;
					break;
				default:
					Draw.drawDigit(GameBase.screen,comboImages[0],comboCount%10,120,40,15,14,0);
					break;
			}
			// The combo ends when its timer reaches exactly zero.
			if (--comboTimer==0){
				comboCount=0;
				comboActive=false;
			}
		}
		Draw.drawImage(GameBase.screen,hudImage,0,0);
		Draw.drawRegion(GameBase.screen,faceImage,29,32,18,16,BagMenu.timers[1]%3*18,0);
		// Bars scale to their pixel width; 50 of 100 hit points fills 33 of 67.
		Draw.drawBar(GameBase.screen,43,13,67*BagMenu.hp/BagMenu.maxHp(),6,16375322,16364836);
		Draw.drawBar(GameBase.screen,46,23,61*BagMenu.mp/BagMenu.maxMp(),6,33254,5022438);
		Draw.drawBar(GameBase.screen,54,33,47*BagMenu.exp/BagMenu.expToLevel(),6,11927296,11927296);
		if (!GameBase.cutscene&&!storyMode&&!itemBarHidden){
			Draw.drawRegion(GameBase.screen,slotImage,88,187,20,20,0,11);
			Draw.drawRegion(GameBase.screen,slotImage,68,187,20,20,0,11);
			if (BagMenu.leftSlot>=0)
				Draw.drawRegion(GameBase.screen,itemIcons,72,190,12,12,(BagMenu.leftSlot-(BagMenu.leftSlot>=37?37:18))*12,0);
			if (BagMenu.rightSlot>=0)
				Draw.drawRegion(GameBase.screen,itemIcons,92,190,12,12,(BagMenu.rightSlot-(BagMenu.rightSlot>=37?37:18))*12,0);
			Draw.drawRegion(GameBase.screen,slotImage,76,197,11,11,0,0);
			Draw.drawRegion(GameBase.screen,slotImage,96,197,11,11,11,0);
			if (isPressed(262144)&&BagMenu.hp>0)
				BagMenu.prompt(BagMenu.leftSlot);
			else if (isPressed(524288)&&BagMenu.hp>0)
				BagMenu.prompt(BagMenu.rightSlot);
			if (!failed)
				Dialog.drawSoftKeys(GameBase.screen,"\u83dc\u5355","\u79d8\u7c4d");
			// The HUD also handles these keys, and only while in state 7 and not talking. Entering
			// state 17 returns early so the same frame cannot also open the pause menu.
			if (!GameBase.talking&&GameBase.state==7){
				if (isPressed(65536)&&BagMenu.hp>0){
					Dialog.setActive(false);
					GameBase.state=17;
					return;
				}
				if (isPressed(32768))
					openPauseMenu();
			}
		}
	}

	/**
	 * The first free slot is used; when all slots are busy the message is dropped.
	 */
	public static void addMessage(String s){
		for (int i=0;i<messageSlots.length;i++){
			if (messageSlots[i][0]==0){
				messageTexts[i]=s;
				messageSlots[i][0]=1;
				messageSlots[i][1]=60;
				// keep distance to the previous message
				if (60-messageSlots[lastMessage][1]<=20)
					messageSlots[i][1]=80-(60-messageSlots[lastMessage][1]);
				lastMessage=i;
				return;
			}
		}
	}

	static void setBossBar(int bossHp,int bossId){
		EquipMenu.bossHp=bossHp;
		EquipMenu.bossId=bossId;
	}

	/**
	 * items[0] is the title, drawn only when not null, and items 1 onward are the rows. selected
	 * is a 0-based row index, so callers pass menuIndex-1.
	 */
	private static void drawMenu(String[] items,int selected,boolean confirmKey,boolean backKey,int top){
		Draw.drawImage(GameBase.screen,splashImages[2],0,0);
		if (items[0]!=null){
			Draw.drawImage(GameBase.screen,splashImages[9],0,0);
			Dialog.drawBorderedString(GameBase.screen,items[0],-1,30-Drawable.fontHeight>>1,15597476,6764371,20);
		}
		// With a negative top the rows, 26 pixels apart, are centred in 208 pixels; five rows
		// start at (208-130)>>1 = 39.
		int y=top<0?208-(items.length-1)*26>>1:top;
		int i=0;
		while (true){
			if (i>=items.length-1){
				if (confirmKey)
					Dialog.drawSoftKeys(GameBase.screen,"\u786e\u5b9a",null);
				if (backKey)
					Dialog.drawSoftKeys(GameBase.screen,null,"\u8fd4\u56de");
				return;
			}
			if (selected==i){
				Draw.drawRegion(GameBase.screen,splashImages[6],176-splashImages[6].getWidth()>>1,y+i*26,141,24,0,0);
				Dialog.drawBorderedString(GameBase.screen,items[i+1],-1,y+i*26+(24-Drawable.fontHeight>>1),15597476,4259840,20);
			}else{
				Draw.drawRegion(GameBase.screen,splashImages[6],176-splashImages[6].getWidth()>>1,y+i*26,141,24,0,24);
				Dialog.drawBorderedString(GameBase.screen,items[i+1],-1,y+i*26+(24-Drawable.fontHeight>>1),12305244,4259840,20);
			}
			i++;
		}
	}

	/**
	 * The bag images are dropped and resources released before the title splash images are loaded
	 * again.
	 */
	public final void returnToTitle(){
		BagMenu.bagBackground=null;
		BagMenu.bagFrame=null;
		BagMenu.bagCursor=null;
		BagMenu.bagIcons=null;
		BagMenu.equipIcons=null;
		BagMenu.skillIcons=null;
		BagMenu.propIcons=null;
		releaseResources(true);
		loadSplash(1,"/splash1.png");
		loadSplash(4,"/splash4.png");
		loadSplash(2,"/splash2.png");
		loadSplash(6,"/splash6.png");
		loadSplash(9,"/splash9.png");
		GameBase.stateFrame=0;
		GameBase.menuIndex=1;
		openedInGame=false;
		selectedItem=-1;
		selection=0;
		GameBase.state=5;
	}
}
