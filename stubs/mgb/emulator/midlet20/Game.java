// Stand-in for the game, which is not part of this project: MFCMIDlet hands on to it once
// registration is over, and it only says that the game starts here.
package mgb.emulator.midlet20;

import javax.microedition.lcdui.Form;

public class Game extends Form {
    public Game() {
        super("MFC");
        append("The game starts here.");
    }
}
