package com.melletra.guessmygender;

/**
 * The intro's states under the names IntroView uses; each is the state of HospitalScreams or
 * BabyDance that it stands for.
 */
public class IntroStates {
	public static final int state1 = BabyDance.STATE_COMING;
	public static final int state2 = BabyDance.STATE_BABYDANCE;
	public static final int state8 = HospitalScreams.STATE_LEAVING;
	public static final int state39 = HospitalScreams.STATE_GONE;
	public static final int titleState41 = HospitalScreams.STATE_TITLE0;
	public static final int titleState42 = HospitalScreams.STATE_TITLE1;
	public static final int titleState43 = HospitalScreams.STATE_TITLE2;
	public static final int titleState44 = HospitalScreams.STATE_TITLE3;
	public static final int titleState45 = HospitalScreams.STATE_TITLE4;
}
