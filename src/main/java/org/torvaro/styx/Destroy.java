/*
 * Tears down the program by passing the same type code to each module's destroy(). The calls run
 * in groups: utilities, text, sprites, sound and storage, the platform classes of this package,
 * menus, then game classes. Garbage collection is requested last, followed by a 50 ms sleep. In
 * the shown modules a negative type clears static state, while Keyboard resets its buffer indices
 * for any type.
 */
package org.torvaro.styx;

import admob.AD;

import game.End;
import game.Fire;
import game.Game;
import game.Item;
import game.Level;
import game.LevelComplete;
import game.Pause;
import game.Render;
import game.Smile;
import game.generator.LevelGenerator;

import logo.Splash;

import menu.Ask;
import menu.Highscores;
import menu.Menu;
import menu.MenuInfo;
import menu.Options;

import rms.RMS;

import sound.Music;
import sound.Sound;

import sprites.HashList;
import sprites.Sprite;

import text.Font;
import text.Text;

import util.HQ2X;
import util.IO;
import util.Property;
import util.Random;
import util.Sin;

public final class Destroy
  {
  public final static int TYPE_NORMAL=0;
  public final static int TYPE_TRANSIENT=1;
  public final static int TYPE_VOLATILE=-1;



  /**
   * InterruptedException can come from the closing sleep or from a module destroy that declares
   * it.
   */
  public static void destroy(int type) throws InterruptedException
    {
    Sin.destroy(type);
    Random.destroy(type);
    Property.destroy(type);
    IO.destroy(type);
    HQ2X.destroy(type);

    
    Text.destroy(type);
    Font.destroy(type);

    Sprite.destroy(type);
    HashList.destroy(type);
    Sound.destroy(type);
    Music.destroy(type);
    RMS.destroy(type);

    Touch.destroy(type);
    Screen.destroy(type);
    Loader.destroy(type);
    Keyboard.destroy(type);
    Fade.destroy(type);
    Main.destroy(type);

    Options.destroy(type);
    MenuInfo.destroy(type);
    Menu.destroy(type);
    Highscores.destroy(type);
    Ask.destroy(type);
    Splash.destroy(type);

    Smile.destroy(type);
    Render.destroy(type);
    Pause.destroy(type);
    LevelComplete.destroy(type);
    Level.destroy(type);
    Item.destroy(type);
    LevelGenerator.destroy(type);
    Game.destroy(type);
    Fire.destroy(type);
    End.destroy(type);

    AD.destroy(type);
    System.gc();
    Thread.sleep(50);
    }
  }
