/*
 * Models one baby sprite that a caller places and moves between four modes: hidden, falling,
 * resting and dancing. Each update call advances the current mode, by wall-clock time while
 * falling and by one step per call while dancing. draw paints the picture BabyDropView returns for
 * the stored gender at the stored position, rotated only while dancing. Callers set the positions
 * and the mode through the setters; update never leaves the hidden or resting modes on its own.
 */
package com.melletra.guessmygender;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.Random;

public class Baby{

    public static final int MODE_NOBABY = 0;
    public static final int MODE_FALLING = 1;
    public static final int MODE_THERE = 2;
    public static final int MODE_DANCING = 4;

    /**
     * positionYgoal is where a falling baby ends up; speed is only stored and returned here.
     */
    private int speed,positionY,positionX,gender,positionYgoal;
    private int mode;
    /**
     * -1 means no fall has been timed yet; the first FALLING update stamps the current time.
     */
    private long fallingTime;
    private int fallingSpeed;
    private boolean toTheRight;
    private int angle;

    public Baby(int gender){
        this.gender = gender;
        Random r = new Random(); //0 false ,1 true
        toTheRight = r.nextBoolean();
        // The starting tilt is 0 to 4, so a baby that starts at 4 moving right turns round on its
        // first dance step and from then on swings between -3 and 3.
        angle = r.nextInt(5);
        positionY = 0; speed = 0; positionX = 0; positionYgoal = 0; mode = MODE_NOBABY; fallingTime = -1;
        setFallingSpeed(400);
    }

    public void setSpeed(int spd){
        speed = spd;
    }

    public void update(){

        long now = System.currentTimeMillis();

        switch (mode){
            case MODE_FALLING:
                if (fallingTime == -1)fallingTime = now;
                // The fall is not animated: positionY stays put until fallingSpeed milliseconds
                // (400 by default) have passed, then jumps to the goal; for example, stamped at t,
                // it lands on the first update at or after t+400.
                if (now>=fallingTime + getFallingSpeed()){
                    positionY = positionYgoal;
                    mode = MODE_THERE;
                    fallingTime = -1;
                }
                break;
            case MODE_THERE:
                break;
            case MODE_DANCING:
                // The tilt moves one degree per call with no time check, and reaching 3 or -3
                // spends one call turning round, so a full swing repeats every 14 calls.
                if(toTheRight){
                    if (angle<3){
                        angle++;
                    }else{
                        toTheRight=false;
                    }
                }else{
                    if (angle>-3 ) {
                        angle--;
                    }else{
                        toTheRight=true;
                    }
                }
                break;
            case MODE_NOBABY:
                break;
            default:
                break;
        }
    }

    public void draw(Canvas c){
        switch(mode){
            case MODE_DANCING:
                // The tilt is negated here, and a new rotated bitmap is built on every draw.
                c.drawBitmap(rotateBitmap(BabyDropView.getBabyPic(gender),-angle), positionX, positionY, null);
                break;
            case MODE_FALLING:
                c.drawBitmap(BabyDropView.getBabyPic(gender), positionX, positionY, null);
                break;
            case MODE_THERE:
                c.drawBitmap(BabyDropView.getBabyPic(gender), positionX, positionY, null);
                break;
            case MODE_NOBABY:
                break;
            default:
                break;

        }
    }

    private Bitmap rotateBitmap (Bitmap source, float angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source,0,0,source.getWidth(),source.getHeight(), matrix, true);
    }

    public void setGender(int gender){
        this.gender = gender;
    }

    public int getMode(){
        return mode;
    }
    public void setMode(int m){
        mode=m;
    }
    public void setXPosition(int x){
        positionX = x;
    }
    public void setYPosition(int y){
        positionY = y;
    }
    public void setYPositionGoal(int y){
        positionYgoal = y;
    }
    /**
     * Unlike the constructor, this leaves gender, tilt, direction, fallingTime and fallingSpeed as
     * they are.
     */
    public void reset(){
        positionY = 0; speed = 0; positionX = 0; positionYgoal = 0; mode = MODE_NOBABY;
    }
    public int getSpeed(){
        return speed;
    }

    public int getFallingSpeed(){
        return fallingSpeed;
    }
    public void setFallingSpeed(int speed){
        fallingSpeed = speed;
    }
}
