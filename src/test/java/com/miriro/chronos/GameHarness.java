package com.miriro.chronos;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.UUID;

/**
 * Test stand-in for the device: runs MyGame headless on the test thread, with a renderer that
 * accepts every call and a screen of a set size, frame by frame at 60 frames a second.
 */
public class GameHarness {
    public static final float FRAME = 1 / 60f;
    public static final int WIDTH = 540, HEIGHT = 810;

    public final MyGame game;
    public final App app;
    public final String preferencesDirectory;
    private long start;
    private long frame;

    public static class App extends HeadlessApplication {
        final ApplicationType type;
        boolean exited;

        App(ApplicationType type, HeadlessApplicationConfiguration config) {
            super(new ApplicationAdapter() {}, config);
            this.type = type;
        }

        /**
         * Without updates the loop thread only creates and disposes the empty listener; waiting
         * for it keeps it from pausing what the game registers later.
         */
        void awaitLoopEnd() {
            try {
                mainLoopThread.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public ApplicationType getType() {
            return type;
        }

        @Override
        public void exit() {
            exited = true;
        }
    }

    static class Screen extends MockGraphics {
        @Override public int getWidth() { return WIDTH; }
        @Override public int getHeight() { return HEIGHT; }
        @Override public int getBackBufferWidth() { return WIDTH; }
        @Override public int getBackBufferHeight() { return HEIGHT; }
        @Override public float getDeltaTime() { return FRAME; }
    }

    static class Keys extends MockInput {
        InputProcessor processor;
        @Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
        @Override public InputProcessor getInputProcessor() { return processor; }
        @Override public long getCurrentEventTime() { return System.nanoTime(); }
    }

    /**
     * Shaders compile and link; every other call answers 0.
     */
    static GL20 renderer() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("glCreateShader") || name.equals("glCreateProgram")) return 1;
            if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                IntBuffer out = (IntBuffer) args[2];
                out.put(out.position(), (Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            }
            Class<?> type = method.getReturnType();
            if (type == int.class) return 0;
            if (type == boolean.class) return false;
            if (type == String.class) return "";
            return null;
        });
    }

    public GameHarness(MyGame game, com.badlogic.gdx.Application.ApplicationType type) {
        this(game, type, ".chronos-test/" + UUID.randomUUID());
    }

    /**
     * Starts the game on the preferences of an earlier harness, as the next start on the same device.
     */
    public GameHarness(MyGame game, com.badlogic.gdx.Application.ApplicationType type, String preferencesDirectory) {
        this.preferencesDirectory = preferencesDirectory;
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1;
        config.preferencesDirectory = preferencesDirectory;
        app = new App(type, config);
        app.awaitLoopEnd();
        Gdx.gl = Gdx.gl20 = renderer();
        Gdx.graphics = new Screen();
        Gdx.input = new Keys();
        this.game = game;
        game.create();
        game.resize(WIDTH, HEIGHT);
        start = System.nanoTime();
    }

    public static GameHarness desktop() {
        return new GameHarness(DesktopLauncher.createGame(), com.badlogic.gdx.Application.ApplicationType.Desktop);
    }

    /**
     * Game time keeps pace with real time, since libGDX's timers run on a clock of their own.
     */
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            long due = start + (long) (++frame * FRAME * 1e9);
            long wait = due - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            framesUnpaced(1);
        }
    }

    /**
     * Frames as fast as the machine allows, for waits in which no libGDX timer takes part.
     */
    public void framesUnpaced(int count) {
        for (int i = 0; i < count; i++) {
            app.executeRunnables();
            game.render();
        }
    }

    public void seconds(float seconds) {
        frames((int) Math.ceil(seconds / FRAME));
    }

    public InputProcessor input() {
        return Gdx.input.getInputProcessor();
    }

    public void press(int keycode) {
        input().keyDown(keycode);
        // A key that locks the input leaves its release to no one, as on a device.
        if (input() != null) input().keyUp(keycode);
        frames(1);
    }

    /**
     * Taps the centre of the actor, through the screen as a player's finger would.
     */
    public void tap(Actor actor) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        point = actor.getStage().stageToScreenCoordinates(point);
        input().touchDown((int) point.x, (int) point.y, 0, 0);
        input().touchUp((int) point.x, (int) point.y, 0, 0);
        frames(1);
    }

    public boolean exited() {
        return app.exited;
    }
}
