/*
 * Groups the lines of a bundled level text file by their leading number, shuffles each group and
 * deals it across nine worlds, then prints each world's size and its lines wrapped in quotes with
 * trailing commas to standard output. readFile does all of this in one pass: it reads and groups
 * the lines, then distributes them, then prints the result.
 */
package uk.co.almevel.core.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelFileReader {

	private final static String FILE_NAME = "data/tempLevel.txt";

	public static void readFile() {

		Map<Integer, List<String>> levels = new HashMap<Integer, List<String>>();
		BufferedReader in = new BufferedReader(new InputStreamReader(Gdx.files.internal(FILE_NAME).read()));

		int words[] = { 0, 2, 8, 7, 3 };

		int numberLevels = 9;

		Map<Integer, List<String>> worlds = new HashMap<Integer, List<String>>();

		int count = 0;

		try {

			String line;

			while ((line = in.readLine()) != null) {

				if (line.isEmpty()) {
					continue;
				}

				count++;

				// The first space-separated token is the group key; a non-numeric token throws
				// NumberFormatException, which the IOException handler does not catch.
				Integer numOfWords = new Integer(line.split(" ")[0]);

				List<String> data = levels.get(numOfWords);

				if (data == null) {
					data = new ArrayList<String>();
					levels.put(numOfWords, data);
				}

				data.add(line);
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(in);
		}

		// Distribute the shuffled levels of each word count over the worlds, max 20 per world
		for (Integer key : levels.keySet()) {

			List<String> values = levels.get(key);
			Collections.shuffle(values);

			while (!values.isEmpty()) {
				// The key indexes words, so keys must lie in 0 to 4; key 2 deals 8 lines to each
				// of the 9 worlds per pass, while key 0 deals none and sends every line to the
				// leftovers.
				int wordCount = words[key];
				for (int i = 0; i < numberLevels; i++) {

					List<String> worldValues = worlds.get(i);

					if (worldValues == null) {
						worldValues = new ArrayList<String>();
						worlds.put(i, worldValues);
					}

					for (int j = 0; j < wordCount && !values.isEmpty(); j++) {

						// A world that already holds 20 lines is skipped without taking a line
						// from the group.
						if (worldValues.size() < 20) {
							worldValues.add(values.get(0));
							values.remove(0);
						}
					}
				}

				// Any leftovers go into the last world
				if (!values.isEmpty()) {

					List<String> worldValues = worlds.get(8);

					if (worldValues == null) {
						worldValues = new ArrayList<String>();
						worlds.put(8, worldValues);
					}

					worldValues.addAll(values);
					values.clear();
				}
			}
		}

		for (Integer key : worlds.keySet()) {

			List<String> values = worlds.get(key);
			System.out.println(key + " : " + values.size());

			for (String s : values) {

				System.out.println("\"" + s + "\",");
			}
		}

	}
}
