package uk.co.almevel.core.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.PropertiesUtils;

import java.io.IOException;
import java.io.Reader;

/**
 * Gives the game's texts by key, read once from the English strings file.
 */
public class LanguagesManager {

	private final static String FILE_NAME = "data/strings/en.properties";

	private static LanguagesManager instance;

	private ObjectMap<String, String> strings = new ObjectMap<String, String>();

	private LanguagesManager() {
		Reader reader = Gdx.files.internal(FILE_NAME).reader("UTF-8");
		try {
			PropertiesUtils.load(strings, reader);
			reader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static LanguagesManager getInstance() {
		if (instance == null)
			instance = new LanguagesManager();
		return instance;
	}

	/*
	 * Returns the text of the key, or the key itself when it has none
	 */
	public String getString(String key) {
		return strings.get(key, key);
	}
}
