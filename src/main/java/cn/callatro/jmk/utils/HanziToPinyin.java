/*
 * Splits text into tokens by asking PinYin about each char. A char that comes back changed is a
 * Chinese character and becomes a token of its own. Unchanged chars collect into one token until
 * the next Chinese character or the end.
 */
package cn.callatro.jmk.utils;

import java.util.ArrayList;

/**
 * 把文字拆成拼音单元：每个汉字一个拼音，连续的其他字符合为一个
 */
public class HanziToPinyin {
	private static final HanziToPinyin instance = new HanziToPinyin();

	public static class Token {
		public String target;

		Token(String target) {
			this.target = target;
		}
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder other = new StringBuilder();
		for (char c : input.toCharArray()) {
			String pinyin = PinYin.getPinYin(String.valueOf(c));
			// For "A张3b" the tokens are A, zhang and 3b; empty input gives an empty list.
			if (pinyin.equals(String.valueOf(c))) {
				other.append(c);
				continue;
			}
			if (other.length() > 0) {
				tokens.add(new Token(other.toString()));
				other.setLength(0);
			}
			tokens.add(new Token(pinyin));
		}
		if (other.length() > 0) {
			tokens.add(new Token(other.toString()));
		}
		return tokens;
	}
}
