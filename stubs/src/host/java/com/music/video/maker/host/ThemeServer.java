// Stand-in for the app's theme-preview listing (Constant.THEMES_URL): EffectsServer serves it too,
// so ThemeServer.start() starts that one server (once per JVM).
package com.music.video.maker.host;

public class ThemeServer extends EffectsServer {
}
