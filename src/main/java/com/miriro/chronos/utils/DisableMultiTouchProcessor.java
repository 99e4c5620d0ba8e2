package com.miriro.chronos.utils;

import com.badlogic.gdx.InputAdapter;

/**
 * Sits ahead of the stage and swallows the touches of every pointer but the first, so one finger
 * plays.
 */
public class DisableMultiTouchProcessor extends InputAdapter {

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return pointer > 0;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return pointer > 0;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return pointer > 0;
    }
}
