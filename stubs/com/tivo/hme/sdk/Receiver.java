// Stand-in for the TV receiver (the device that runs the app): starts app.screens.ScreenApp,
// delivers the key presses named on the command line and prints what the top screen shows
// after each step. Every step lasts ten seconds of receiver time, in which the events that the
// app sent with an animation come back to it once the animation has run.
//   usage: Receiver step...   a step is a key (up down left right select tivo clear), idle (the
//   user stays idle: the receiver tells the app so), or any other word, typed letter by letter.
package com.tivo.hme.sdk;

import java.awt.Color;
import java.util.Arrays;
import java.util.Comparator;
import java.util.PriorityQueue;

import com.tivo.hme.bananas.BApplication;
import com.tivo.hme.bananas.BScreen;

public class Receiver implements IHmeProtocol {
	record Pending(long due, HmeEvent event) {}

	static final String[] KEY_NAMES = { "up", "down", "left", "right", "select", "tivo", "clear" };
	static final int[] KEYS = { KEY_UP, KEY_DOWN, KEY_LEFT, KEY_RIGHT, KEY_SELECT, KEY_TIVO, KEY_CLEAR };
	static final PriorityQueue<Pending> pending = new PriorityQueue<Pending>(Comparator.comparingLong(Pending::due));
	static long clock;

	/** Sends the event back to the app once the animation has run. */
	public static void send(HmeEvent event, Resource animation) {
		String name = String.valueOf(animation.value);
		long length = name.startsWith("*") ? Long.parseLong(name.substring(1)) : 0; // not an animation: at once
		pending.add(new Pending(clock + length, event));
	}

	public static void main(String[] args) throws Exception {
		BApplication app = (BApplication) Class.forName("app.screens.ScreenApp").getDeclaredConstructor().newInstance();
		show(app, "start");
		for (String step : args) {
			int key = Arrays.asList(KEY_NAMES).indexOf(step);
			if (step.equals("idle")) {
				app.handleIdle(true);
			} else if (key >= 0) {
				app.handleEvent(new HmeEvent.Key(app.getID(), KEY_PRESS, KEYS[key], KEYS[key]));
			} else {
				for (char c : step.toCharArray()) {
					app.handleEvent(new HmeEvent.Key(app.getID(), KEY_PRESS, KEY_CHAR, c));
				}
			}
			long end = clock + 10000;
			while (!pending.isEmpty() && pending.peek().due() <= end) {
				Pending p = pending.poll();
				clock = p.due();
				app.handleEvent(p.event());
			}
			clock = end;
			show(app, step);
		}
		System.exit(0);
	}

	static void show(BApplication app, String step) {
		BScreen screen = app.getCurrentScreen();
		System.out.println("> " + step + ": " + screen.getClass().getSimpleName());
		print(screen, "");
	}

	/** Prints the texts and images of the visible views; "> " marks a text on a highlight bar. */
	static void print(View view, String mark) {
		if (!view.shown) {
			return;
		}
		Resource r = view.res;
		if (r != null && r.text) {
			System.out.println("  " + mark + '"' + r.value + '"');
		} else if (r != null && r.value instanceof Color) {
			mark = view.up != null ? "> " : mark;
		} else if (r != null) {
			System.out.println("  " + mark + "image " + view.w + "x" + view.h + " at " + view.x + "," + view.y);
		}
		for (View kid : view.kids) {
			print(kid, mark);
		}
	}
}
