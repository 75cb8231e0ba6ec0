package com.zalriria.xueyu3.fight.sy4399;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
