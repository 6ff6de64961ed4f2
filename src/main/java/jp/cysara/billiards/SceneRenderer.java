/*
 * Draws one frame of the scripted scene each time draw() is called. It draws the background and
 * state overlays, an exit button, the dialog window with typed text, speaker name, portrait and an
 * animated pad hint, any pending choices, and last a full-view filter whose strength follows the
 * script's alpha. Apart from the background and overlays, positions are given in a 30 by 16.875
 * layout space whose origin is the view's bottom-left corner, and toScreenX/toScreenY shift them
 * onto the camera-following viewport. Everything shown is read from the ScriptPlayer, including
 * its static state and typing fields, so the script should be updated before drawing. Each texture
 * sheet gets its own begin/end batch pass.
 */
package jp.cysara.billiards;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.engine.android.GameRenderer;
import jp.cysara.engine.core.graphics.SpriteBatch;
import jp.cysara.engine.core.graphics.Texture;
import jp.cysara.engine.core.graphics.ViewportCamera;
import jp.cysara.owlhead.GameAssets;
import jp.cysara.owlhead.GameConfig;

public class SceneRenderer {
	GL10 gl;
	SpriteBatch batch;
	GameRenderer surface;
	ViewportCamera viewport;
	/**
	 * Sprites cut from texture, read by position: 0 is the full-view background, and 1 and 2 are
	 * the overlays shown in states 2 and 3.
	 */
	ArrayList images;
	Texture texture;
	ScriptPlayer script;
	public SceneRenderer(GameRenderer surface,SpriteBatch batch,
			ScriptPlayer script,Texture texture,ArrayList images) {
		this.surface=surface;
		this.script=script;
		// The view is 30 units wide and 16.875 tall, a 16:9 ratio; toScreenX/Y use half of each,
		// 15 and 8.4375.
		viewport=new ViewportCamera(surface,30,16.875f);
		this.batch=batch;
		this.texture=texture;
		this.images=images;
		// Centering on the script camera here makes the viewport match it before the first draw.
		viewport.center.x=script.camera.position.x;
		viewport.center.y=script.camera.position.y;
	}
	public void draw() {
		// The viewport follows the camera on every frame, since CAMERAMOVE commands move it while
		// the scene plays.
		viewport.center.x=script.camera.position.x;
		viewport.center.y=script.camera.position.y;
		gl=surface.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnable(GL10.GL_TEXTURE_2D);
        viewport.applyProjection();
		gl.glEnable(GL10.GL_BLEND);
		// Source color is added unscaled, so this blend expects premultiplied-alpha textures; the
		// final filter relies on it by scaling all four color channels by alpha.
		gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		batch.begin(texture);
		gl.glColor4f(1,1,1,1);
		// Sprites are placed by their center, as drawChoiceBox's width/2+left shows, so a
		// view-sized sprite at the view center covers the whole view.
		batch.drawSprite(viewport.center.x,viewport.center.y,30,16.875f,
    			(jp.cysara.engine.core.graphics.Sprite)images.get(0));
		// The static state shared with ScriptPlayer picks the overlay: state 2 adds images 1 and
		// 2, state 3 only image 1, and any other state adds neither.
		switch(ScriptPlayer.state) {
		case 2:
			batch.drawSprite(viewport.center.x-6,viewport.center.y,18,11,
        			(jp.cysara.engine.core.graphics.Sprite)images.get(1));
			batch.drawSprite(viewport.center.x-4,viewport.center.y-1,2.5f,2,
    			(jp.cysara.engine.core.graphics.Sprite)images.get(2));
			break;
		case 3:
			batch.drawSprite(viewport.center.x-6,viewport.center.y,18,11,
        			(jp.cysara.engine.core.graphics.Sprite)images.get(1));
			break;
		}
		batch.end();
		
		//返回按钮
		batch.begin(GameAssets.tipsImage);
		gl.glColor4f(1,1,1,1);
		// The exit box spans layout x 23.5 to 29.5 and y 15 to 16, and is highlighted while
		// script.exitTouched is set.
		drawChoiceBox(23.5f,16,29.5f,15,script.exitTouched);
		batch.end();
		batch.begin(GameAssets.fontImage);
		gl.glColor4f(1,1,1,1);
		// Here measureText gets a layout x and its result is converted with toScreenX, whereas the
		// name label below passes an already converted x and uses the result directly.
		float sentenceEnd=GameAssets.bitmapFont.measureText(
				batch,"返回",1.2f,29.5f-3);
		float toEnd=toScreenX(sentenceEnd);
		GameAssets.bitmapFont.drawText(
   				batch,"返回",
   				toEnd, toScreenY(15.5f), 1.2f);
		batch.end();
		
		// The dialog window, text, portrait and pad hint are drawn only while the script's static
		// typing flag is set.
		if(script.typing) {
		batch.begin(GameAssets.tipsImage);
		gl.glColor4f(1,1,1,1);
		// The window fill is drawn before the frame tiles so the tiles lie on top of it.
		batch.drawSprite(viewport.center.x,toScreenY(3.5f),26.5f,5.8f,
    			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(8));
		//底对话框
		batch.drawSprite(toScreenX(1.5f),toScreenY(6),1,1,
    			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(0));
		// Top row: a corner at x 1.5, 26 edge tiles from 2.5 to 27.5 and a corner at 28.5, all at
		// y 6; the sides and bottom use the same tile order as drawChoiceBox.
		for(int i=0;i<26;i++) {
			batch.drawSprite(toScreenX(2.5f)+i,toScreenY(6),1,1,
	    			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(1));
		}
		batch.drawSprite(toScreenX(28.5f),toScreenY(6),1,1,
    			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(2));
		
		// Four side tiles fill y 5 down to 2, between the top row at 6 and the bottom row at 1.
		for(int i=0;i<4;i++) {
		batch.drawSprite(toScreenX(1.5f),toScreenY(5)-i,1,1,
    			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(6));
		}
		
        for(int i=0;i<4;i++) {
	    batch.drawSprite(toScreenX(28.5f),toScreenY(5)-i,1,1,
    			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(7));
        }
        batch.drawSprite(toScreenX(1.5f),toScreenY(1),1,1,
    			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(3));
		for(int i=0;i<26;i++) {
			batch.drawSprite(toScreenX(2.5f)+i,toScreenY(1),1,1,
        			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(4));
		}
		batch.drawSprite(toScreenX(28.5f),toScreenY(1),1,1,
    			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(5));
		//命名框
		
		batch.drawSprite(toScreenX(4.5f),toScreenY(1.125f),6,1.5f,
    			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(8));
        // The name plate frame runs from x 1.5 to 7.5, with rows at y 1.5 and 0.75 and no side
        // tiles, around the 6 by 1.5 fill drawn just above.
        batch.drawSprite(toScreenX(1.5f),toScreenY(1.5f),1,1,
    			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(0));
        for(int i=0;i<5;i++) {
        	batch.drawSprite(toScreenX(2.5f)+i,toScreenY(1.5f),1,1,
        			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(1));
		}
        batch.drawSprite(toScreenX(7.5f),toScreenY(1.5f),1,1,
    			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(2));
        
        batch.drawSprite(toScreenX(1.5f),toScreenY(0.75f),1,1,
    			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(3));
        for(int i=0;i<5;i++) {
        	batch.drawSprite(toScreenX(2.5f)+i,toScreenY(0.75f),1,1,
        			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(4));
		}
        batch.drawSprite(toScreenX(7.5f),toScreenY(0.75f),1,1,
    			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(5));

		batch.end();
		//文本绘制
		batch.begin(GameAssets.fontImage);
		gl.glColor4f(1,1,1,1);
		// drawTyping gets typedTime so it can reveal the page gradually; ScriptPlayer.advanceText
		// treats the page as done once typedTime reaches textSpeed times its length.
		GameAssets.bitmapFont.drawTyping(
				batch,script.currentText,
				toScreenX(8.4f),toScreenY(5.375f),
				1.2f,script.typedTime);
		
		float toNameEnd=GameAssets.bitmapFont.measureText(batch,
				script.speaker,1.2f,toScreenX(4.5f));
		GameAssets.bitmapFont.drawText(
				batch,script.speaker,
				toNameEnd, toScreenY(1.1375f), 1.2f);
		batch.end();
		batch.begin(GameAssets.graphicsImage);
		gl.glColor4f(1,1,1,1);
		
		// portraitIndex comes from ScriptPlayer.showMessage as characterId*5-4 plus the line's
		// portrait offset.
		batch.drawSprite(toScreenX(4.5f),toScreenY(6),6.25f,7.8125f,
    			(jp.cysara.engine.core.graphics.Sprite)GameAssets.graphicSprites.get(script.portraitIndex));
		//外部照片绘制完毕
		batch.end();
		batch.begin(GameAssets.controllerImage);
		gl.glColor4f(1,1,1,1);
		// The pad hint frame follows totalTime, which keeps growing every update whatever the
		// dialog is doing.
		jp.cysara.engine.core.graphics.Sprite padframe=GameAssets.padStickAnimation.frameAt(
				script.totalTime,0);
		
		batch.drawSprite(toScreenX(17.5f),toScreenY(1.25f),1.0125f,0.45f, padframe);
		
		//手柄绘制完毕
		batch.end();
		}
		// Choices appear only after the last page of the text is fully typed, that is when
		// typedTime has reached textSpeed times its length and at most one page is queued.
		if(script.selecting&&script.typedTime>=
				(GameConfig.textSpeed*script.currentText.length())&&
				script.textQueue.size()<=1) {
			batch.begin(GameAssets.tipsImage);
			
			gl.glColor4f(1,1,1,1);
			// choices holds pairs, so one box is drawn per pair. Box i spans y 15.5-3i to 14.5-3i
			// across x 2 to 28, so the second box runs from 12.5 to 11.5, and its highlight comes
			// from choiceFlags entry i.
			for(int i=0;i<script.choices.size()/2;i++) {
				drawChoiceBox(2,15.5f-(i*3),28,14.5f-(i*3),
						(Boolean)script.choiceFlags.get(i));
			}
			batch.end();
			batch.begin(GameAssets.fontImage);
			gl.glColor4f(1,1,1,1);
			for(int i=0;i<script.choices.size()/2;i++) {
				// The even entries of choices are drawn as labels at x 3 and y 15-3i inside their
				// boxes.
				GameAssets.bitmapFont.drawText(
   					batch,(String)script.choices.get((i*2)),
   					toScreenX(3), toScreenY(15-i*3), 1.2f);
			}
			
			
			batch.end();
		}
		batch.begin(GameAssets.filterImage);
		// The filter is drawn last so it covers everything; with the premultiplied blend, alpha 1
		// draws the filter sprite in full and alpha 0 leaves the frame unchanged.
		gl.glColor4f(script.alpha,script.alpha,script.alpha,script.alpha);
		batch.drawSprite(viewport.center.x,viewport.center.y,30,16.875f,
    			(jp.cysara.engine.core.graphics.Sprite)GameAssets.filterSprites.get(script.bgIndex));
		batch.end();
        gl.glDisable(GL10.GL_BLEND);
	}
	/**
	 * Draws a framed box from corners given in layout coordinates. First comes a fill, tile 9 when
	 * highlighted and 8 otherwise, half a unit narrower and taller than the box; then unit frame
	 * tiles are placed with their corners on the given coordinates. For example, the exit button
	 * at 23.5–29.5 by 15–16 is 6 wide and 1 high, so it gets 5 tiles along the top and bottom, no
	 * side tiles and a 5.5 by 1.5 fill.
	 */
	private void drawChoiceBox(float left,float top,
			float right,float bottom,boolean highlight){
		
		left=toScreenX(left);
		right=toScreenX(right);
		top=toScreenY(top);
		bottom=toScreenY(bottom);
		float width=right-left;
		float height=top-bottom;
		if(!highlight) {
		batch.drawSprite(width/2f+left,top-height/2f,width-0.5f,
				height+0.5f,
			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(8));
		}else{
		batch.drawSprite(width/2f+left,top-height/2f,width-0.5f,
				height+0.5f,
			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(9));
		}
		
		
		batch.drawSprite(left,top,1,1,
				(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(0));
		// round(width)-1 edge tiles fill the gap between the corner tiles at left and right; a
		// 26-wide choice box gets 25.
		int horizontalWidth=Math.round(width)-1;
		for(int i=0;i<horizontalWidth;i++) {
			batch.drawSprite(left+1+i,top,1,1,
					(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(1));
		}
		batch.drawSprite(right,top,1,1,
				(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(2));
		
		
		int verticalHeight=Math.round(height)-1;
		
		// Side tiles start one unit below top, so a box of height 1 has none.
		for(int i=0;i<verticalHeight;i++) {
		batch.drawSprite(left,top-i-1,1,1,
				(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(6));
	    batch.drawSprite(right,top-i-1,1,1,
    			(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(7));
        }
       
        batch.drawSprite(left,bottom,1,1,
				(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(3));
		for(int i=0;i<horizontalWidth;i++) {
			batch.drawSprite(left+1+i,bottom,1,1,
					(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(4));
		}
		batch.drawSprite(right,bottom,1,1,
				(jp.cysara.engine.core.graphics.Sprite)GameAssets.uiTiles.get(5));
	}
	/**
	 * Maps layout x, where 0 is the view's left edge, to world x; layout 15 lands on the view
	 * center.
	 */
	private float toScreenX(float posX) {
		return viewport.center.x+posX-15f;
	}
	/**
	 * Maps layout y the same way using half-height 8.4375, so 0 is the bottom edge and 16.875 the
	 * top.
	 */
	private float toScreenY(float posY) {
		return viewport.center.y+posY-8.4375f;
	}
}
