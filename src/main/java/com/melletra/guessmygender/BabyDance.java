/*
 * Animates a row of the three given bitmaps that slides in from beyond the right edge to the
 * canvas centre and then rocks side to side. The first update sizes the bitmaps and works out
 * positions from the canvas, so update must run before draw or the getters give meaningful values.
 * The caller drives it by setting the state and calling update, then draw, each frame; isHere
 * turns true once the slide ends.
 */
package com.melletra.guessmygender;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class BabyDance {

    public static final int STATE_NOTHING = 0;
    public static final int STATE_COMING = 1;
    public static final int STATE_BABYDANCE = 2;

    private Bitmap babyboy,babynoidea,babygirl;
    private int angle;
    private int x_position;
    private int x_goal;
    private int y_position;
    private boolean toTheRight;
    long updateTime;
    private int state;
    public boolean isHere;
    private boolean isSet;

    private Bitmap RotateBitmap(Bitmap source, float angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source,0,0,source.getWidth(),source.getHeight(), matrix, true);
    }

    public BabyDance(Bitmap babygirl1,Bitmap babynoidea1,Bitmap babyboy1){
        this.babygirl = babygirl1;
        this.babynoidea = babynoidea1;
        this.babyboy = babyboy1;
        isHere=false;
        state = STATE_NOTHING;
        isSet = false;
    }

    private void doDrawDanceBabySet(Canvas c){

        int w = c.getWidth();
        int h = c.getHeight();

        angle = 0;
        toTheRight = true;
        updateTime = -1;
        // Both sides scale from the canvas width, keeping a 100:136 shape; on a 1080-wide canvas
        // each baby becomes 200 by 272.
        int newwidth=w*100/540;
        int newheight=w*136/540;

        babyboy=Bitmap.createScaledBitmap(babyboy, newwidth,newheight, true);
        babygirl=Bitmap.createScaledBitmap(babygirl, newwidth,newheight, true);
        babynoidea=Bitmap.createScaledBitmap(babynoidea, newwidth,newheight, true);

        // The middle baby starts three widths past the right edge; with 1080 width and 200-wide
        // babies it starts at 1680 with a goal of 440.
        x_position = w+babyboy.getWidth()*3;
        x_goal =  (w-babyboy.getWidth())/2;
        y_position = (h-babyboy.getHeight())/2;

        isSet=true;
    }

    private void updateBabyDance(){
        long now = System.currentTimeMillis();

        if(updateTime==-1) updateTime=now;
        // A step happens only when more than 15 ms have passed since the stamp, and resetting to
        // -1 makes the next call restamp, so there is at most one step per call.
        if(now>(updateTime + 15)){
            if(toTheRight)
                if (angle<3){angle++;}else{toTheRight=false;}
            else
                if (angle>-3) {angle--;}else{toTheRight=true;}
            updateTime=-1;
        }
    }
    private void updateComing(){
        // Moves 2 px per update, so the example above takes 620 updates; an odd gap stops one
        // pixel past the goal.
        if (x_position>x_goal) x_position=x_position-2;
        else isHere = true;
    }

    public void draw(Canvas c){
        // The outer two bitmaps sit one width left and right of the middle one at x_position and
        // tilt opposite to it.
        c.drawBitmap(RotateBitmap(babyboy,angle), x_position-babyboy.getWidth(), y_position,null);
        c.drawBitmap(RotateBitmap(babynoidea,-angle), x_position, y_position, null);
        c.drawBitmap(RotateBitmap(babygirl,angle), x_position+babyboy.getWidth(), y_position,null);
    }
    public int getBaseline(){
        return y_position+babynoidea.getHeight();
    }
    public int getCenterX(){
        // The horizontal centre of the middle bitmap.
        return x_position+babyboy.getWidth()/2;
    }
    public int getState(){
        return state;
    }
    public void setBabyDanceHere(){
            x_position = x_goal;
            setState(STATE_BABYDANCE);
    }
    public void setState(int s){
        state=s;
    }
    public void update(Canvas c){

        if(!isSet) doDrawDanceBabySet(c);

        switch(getState()){
            case STATE_NOTHING:
                break;
            case STATE_COMING:
                updateComing();
                break;
            case STATE_BABYDANCE:
                updateBabyDance();
                break;
        }
    }

}
