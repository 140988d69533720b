// Stand-in for the lyric library's Lyric: parses LRC text ("[mm:ss.xx]line") into sentences
// ordered by time.
package ru.org.piaozhiye.lyric;

import com.cyrivia.phoenix.model.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Lyric {
	private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

	public List<Sentence> list = new ArrayList<Sentence>();
	public Song info;

	public static class Sentence {
		/** Start in milliseconds. */
		public final long time;
		public final String content;

		Sentence(long time, String content) {
			this.time = time;
			this.content = content;
		}
	}

	public Lyric(String lrc, Song info) {
		this.info = info;
		if (lrc == null)
			return;
		for (String line : lrc.split("\r?\n")) {
			Matcher m = TIME.matcher(line);
			List<Long> times = new ArrayList<Long>();
			int end = 0;
			while (m.find() && m.start() == end) {
				String frac = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
				times.add(Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000
						+ Long.parseLong(frac));
				end = m.end();
			}
			for (Long t : times)
				list.add(new Sentence(t, line.substring(end).trim()));
		}
		Collections.sort(list, new Comparator<Sentence>() {
			public int compare(Sentence a, Sentence b) {
				return Long.compare(a.time, b.time);
			}
		});
	}
}
