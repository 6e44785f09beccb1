package standin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * STAND-IN for the outside viewer programs iKVM.jar, iKVMMicroBlade.jar, ko.jar (remote keyboard
 * operation) and sc.jar (remote screen capture); the build makes one jar of it under each name.
 * It appends the arguments it got to <name>.args in the working directory; as ko it reads the
 * keyboard operation file it was given, as sc it reports the capture, and it prints what it did.
 */
public class Viewer {
	public static void main(String[] args) throws Exception {
		String jar = new File(Viewer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getName();
		String name = jar.replace(".jar", "");
		Files.writeString(Paths.get(name + ".args"), String.join(" ", args) + System.lineSeparator(),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		if (name.equals("ko")) {
			// ip id password file... --token<t> [--port<p>]
			if (args.length < 5 || !new File(args[3]).isFile()) {
				System.out.println("ko: no keyboard operation file");
				System.exit(1);
			}
			System.out.println("ko: sent " + Files.readAllLines(Paths.get(args[3])).size() + " lines of " + args[3] + " to " + args[0]);
		} else if (name.equals("sc"))
			System.out.println("sc: captured the screen of " + args[0]);
	}
}
