/*
 * Holds a fixed, ordered list of tunes that is built once, when the class is first loaded. The
 * static block hands each tune to add as two text strings, one of scale-degree numbers and one of
 * lengths. add runs both strings through parse, checks that they pair up one to one and that every
 * degree is from 1 to 8, then stores each degree shifted down to a 0-based key. Callers read the
 * list only through count and get, and SYLLABLES turns a stored 0-based key back into its sung
 * syllable.
 */
package com.dallanix.shpiano;

import java.util.ArrayList;
import java.util.List;

/**
 * 동요 모음 — 음표를 음이름 번호로 쓴다.
 *   도(1)   레(2)  미(3)  파(4)  솔(5)  라(6)  시(7)  높은도(8)
 * 각 곡은 음표열 + 길이열.
 */
public final class SongBook {

    /** 음표 번호(0~7) → 음이름 음절. */
    public static final String[] SYLLABLES = {"도","레","미","파","솔","라","시","도"};

    /**
     * Immutable holder for one tune: notes[i] is a 0-based key from 0 to 7, and beats[i] is that
     * note's length in the same units as the source string. When add builds it, both arrays have
     * the same length. The arrays are stored as passed, not copied.
     */
    public static final class Song {
        public final String name;
        public final int[] notes; // 0-based 건반 (도=0 … 높은도=7)
        /**
         * Stored exactly as parsed, with no range check, unlike notes.
         */
        public final int[] beats; // 음표마다 길이
        Song(String name, int[] notes, int[] beats) {
            this.name = name; this.notes = notes; this.beats = beats;
        }
    }

    /**
     * Filled only by the static block below, so the order of the add calls fixes each tune's index
     * for get.
     */
    private static final List<Song> LIST = new ArrayList<>();
    static {
        // Each call parses, validates and appends one tune. A mismatch throws
        // IllegalStateException during class initialization, which shows up as
        // ExceptionInInitializerError on the first use of SongBook. Commas inside the strings only
        // group phrases for reading, and parse treats them like spaces.
        add("작은 별",
                "1 1 5 5 6 6 5, 4 4 3 3 2 2 1, 5 5 4 4 3 3 2, 5 5 4 4 3 3 2, 1 1 5 5 6 6 5, 4 4 3 3 2 2 1",
                "4 4 4 4 4 4 8, 4 4 4 4 4 4 8, 4 4 4 4 4 4 8, 4 4 4 4 4 4 8, 4 4 4 4 4 4 8, 4 4 4 4 4 4 8");
        add("나비야",
                "5 3 3 4 2 2 1 2 3 4 5 5 5, 5 3 3 3 4 2 2 1 3 5 5 3 3 3, "
              + "2 2 2 2 2 3 4 3 3 3 3 3 3 4 5, 5 3 3 4 2 2 1 3 5 5 1 1 1",
                "2 2 2 2 2 2 1 1 1 1 1 1 4, 2 1 1 2 2 2 2 1 1 1 1 1 1 4, "
              + "1 1 1 1 1 2 2 1 1 1 1 1 1 1 4, 2 2 2 2 2 2 1 1 1 1 1 1 4");
        add("비행기",
                "3 2 1 2 3 3 3 2 2 2 3 5 5, 3 2 1 2 3 3 3 3 2 2 3 2 1",
                "4 4 4 4 4 4 8 4 4 8 4 4 8, 4 4 4 4 4 4 4 8 4 4 4 4 8");
        add("생일 축하 노래",
                "1 1 2 1 4 3, 1 1 2 1 5 4, 1 1 8 6 4 3 2, 7 7 6 4 5 4",
                "2 2 4 4 4 8, 2 2 4 4 4 8, 2 2 4 4 4 4 8, 2 2 4 4 4 8");
        add("징글벨",
                "3 3 3, 3 3 3, 3 5 8 2 3, 4 4 4 4 4 3 3 3 3 2 2 3 2 5, "
              + "3 3 3, 3 3 3, 3 5 8 2 3, 4 4 4 4 4 3 3 3 3 5 5 4 2 1",
                "2 2 4, 2 2 4, 2 2 2 2 4, 2 2 2 2 2 2 2 2 2 2 2 2 2 4, "
              + "2 2 4, 2 2 4, 2 2 2 2 4, 2 2 2 2 2 2 2 2 2 2 2 2 2 4");
        add("런던 브릿지",
                "5 6 5 4 3 4 5, 2 3 4, 3 4 5, 5 6 5 4 3 4 5, 2 5 3 1",
                "4 2 2 4 2 2 8, 4 2 2, 4 2 2, 4 2 2 4 2 2 8, 4 2 2 8");
        add("올드 맥도널드",
                "4 4 4 1, 2 2 1, 6 6 5 5, 4 1, 4 4 4 1, 2 2 1, 6 6 5 5, 4 1 1, "
              + "4 4 4 1 1, 4 4 4, 4 4 4 4 4 4, 4 4 4 1, 2 2 1, 6 6 5 5, 4",
                "4 4 4 4, 4 4 8, 4 4 4 4, 4 8, 4 4 4 4, 4 4 8, 4 4 4 4, 4 4 8, "
              + "4 4 4 4 4, 4 4 4, 2 2 2 2 2 2, 4 4 4 4, 4 4 8, 4 4 4 4, 8");
        add("젓가락 행진곡",
                "5 5 5 5 5 5, 7 7 7 7 7 7, 1 1 1 1 7 6, 5 5 5 5 5 5, "
              + "1 1 1 1 2 3, 4 4 4 4 4 4, 3 3 3 3 3 3, 1 5 3 1",
                "2 2 2 2 2 8, 2 2 2 2 2 8, 2 2 2 2 2 8, 2 2 2 2 2 8, "
              + "2 2 2 2 2 8, 2 2 2 2 2 8, 2 2 2 2 2 8, 4 4 4 8");
        add("노 젓기",
                "1 1 1 2 3, 3 2 3 4 5, 8 8 8 5 5 5 3 3 3 1 1 1, 5 4 3 2 1",
                "4 4 4 4 8, 4 4 4 4 8, 2 2 2 2 2 2 2 2 2 2 2 8, 4 4 4 4 8");
        add("양키 두들",
                "1 1 2 3 1 3 2, 1 1 2 3 1, 1 1 2 3 4 3 2 1, 4 4 3 2 1 2 1",
                "4 4 4 4 4 4 8, 4 4 4 4 8, 4 4 4 4 4 4 4 8, 4 4 4 4 4 4 8");
        add("프레르 자크",
                "1 2 3 1, 1 2 3 1, 3 4 5, 3 4 5, 5 6 5 4 3 1, 5 6 5 4 3 1, 1 5 1, 1 5 1",
                "4 4 4 4, 4 4 4 4, 4 4 8, 4 4 8, 2 2 2 2 2 4, 2 2 2 2 2 4, 4 4 8, 4 4 8");
        add("환희의 송가",
                "3 3 4 5 5 4 3 2 1 1 2 3 3 2 2, 3 3 4 5 5 4 3 2 1 1 2 3 2 1 1",
                "4 4 4 4 4 4 4 4 4 4 4 4 4 8 8, 4 4 4 4 4 4 4 4 4 4 4 4 4 8 8");
        add("빙고",
                "5 5 5 3 3 2 2, 1 1 2 3 2, 1 3 5 3 1, 1 3 5 3 1, 1 1 2 3 2 1",
                "4 4 4 4 4 4 8, 4 4 4 4 8, 4 4 4 4 8, 4 4 4 4 8, 4 4 4 4 4 8");
        add("거미",
                "1 1 1 2 3 3, 2 2 2 3 4 4, 3 3 2 1 2 1, 1 1 1 2 3 3",
                "2 2 2 2 2 4, 2 2 2 2 2 4, 4 4 4 4 4 8, 2 2 2 2 2 4");
        add("머리 어깨 무릎 발",
                "5 5 4 3 2 2 1 2 2, 5 5 4 3 2 2 1 2 2, 6 6 5 4 3 3 2 3 3, 1 2 3 4 3 2 1",
                "4 4 4 4 4 4 4 4 8, 4 4 4 4 4 4 4 4 8, 4 4 4 4 4 4 4 4 8, 4 4 4 4 4 4 8");
        add("험프티 덤프티",
                "5 5 6 5 4 3, 2 3 4 3 2 1, 5 5 6 5 4 3, 2 4 3 2 1",
                "4 4 4 4 4 8, 4 4 4 4 4 8, 4 4 4 4 4 8, 4 4 4 4 8");
        add("열 꼬마 인디언",
                "1 1 1 2 3 3 2 1 1, 1 1 1 2 3 3 2 1 1, 3 3 3 3 5 5 5 5, 5 4 3 2 1 1",
                "2 2 2 2 2 2 2 2 4, 2 2 2 2 2 2 2 2 4, 2 2 2 2 2 2 2 4, 4 4 4 4 4 8");
        add("오 수잔나",
                "1 1 3 5 5 5 6 5 3, 2 2 3 2 1 2, 1 1 3 5 5 5 6 5 3, 2 3 2 1 1",
                "2 2 2 2 2 2 2 2 8, 4 4 4 4 4 8, 2 2 2 2 2 2 2 2 8, 4 4 4 4 8");
        add("클레멘타인",
                "1 1 1 5 5 5 6 6 6 5, 4 4 3 3 2 2 1, 1 1 1 5 5 5 6 6 6 5, 4 4 3 3 2 2 1",
                "4 4 4 4 4 4 4 4 4 8, 4 4 4 4 4 4 8, 4 4 4 4 4 4 4 4 4 8, 4 4 4 4 4 4 8");
        add("엘리제를 위하여",
                "5 4 5 4 5 2 4 3 1, 1 3 6 8 6 3 1",
                "2 2 2 2 2 2 2 2 4, 4 2 2 2 2 2 4");
        add("캐논",
                "3 2 1 7 6 5 6 7, 1 2 3 4 5 6 5 4, 3 2 1 7 6 5 4 3",
                "4 4 4 4 4 4 4 8, 4 4 4 4 4 4 4 8, 4 4 4 4 4 4 4 8");
        add("모차르트 자장가",
                "8 6 4 6 8 8 8, 7 5 3 5 7 7 7, 8 6 4 6 8 8 8, 7 6 5 4 3 2 1",
                "4 4 4 4 4 4 8, 4 4 4 4 4 4 8, 4 4 4 4 4 4 8, 4 4 4 4 4 4 8");
        add("성자들의 행진",
                "1 3 4 5, 1 3 4 5, 1 3 4 5 3 1 3 2, 2 2 1 3 1",
                "2 2 2 8, 2 2 2 8, 2 2 2 2 2 2 2 8, 4 4 4 4 8");
        add("고요한 밤",
                "5 6 5 3, 5 6 5 3, 2 2 7, 1 1 5, 6 6 1 7 6, 5 6 5 3, "
              + "6 6 1 7 6, 5 6 5 3, 2 2 4 2 7 1",
                "6 2 4 8, 6 2 4 8, 4 4 8, 4 4 8, 4 4 4 4 8, 6 2 4 8, "
              + "4 4 4 4 8, 6 2 4 8, 4 4 4 4 4 8");
        add("기쁘다 구주 오셨네",
                "8 7 6 5 4 3 2 1, 5 4 3 2 1, 1 2 3 4, 5 5 4 3 2 1",
                "4 4 4 4 4 4 4 8, 4 2 2 4 8, 4 4 4 4, 4 4 4 4 4 8");
        add("위 위시 유 어 메리 크리스마스",
                "2 5 5 6 5 4 3, 2 5 5 6 5 4 3, 2 5 5 6 5 4 3, 3 3 4 5 4 3 2, "
              + "2 5 5 6 5 4 3, 6 6 5 4 3 2 1",
                "4 2 2 2 2 2 8, 4 2 2 2 2 2 8, 4 2 2 2 2 2 8, 4 4 4 4 4 4 8, "
              + "4 2 2 2 2 2 8, 4 4 4 4 4 4 8");
        add("브람스 자장가",
                "3 3 5 3 3 5 3 5 8 7 6 6 5, 2 3 4 2 2 4 2 4 7 6 5 5 1",
                "4 4 8 4 4 8 4 4 4 4 4 4 8, 4 4 8 4 4 8 4 4 4 4 4 4 8");
        add("터키 행진곡",
                "6 5 6 8 7 6 5 6, 4 3 4 6 5 4 3 4, 1 2 3 4 5 6 7 8, 6 5 4 3 2 1",
                "2 2 4 2 2 4 2 4, 2 2 4 2 2 4 2 4, 2 2 2 2 2 2 2 8, 4 4 4 4 4 8");
        add("작은 세레나데",
                "5 2 5 2 5 7 8, 8 7 8 7 8 7 5, 5 2 5 2 5 7 8, 5 4 3 2 1",
                "2 2 2 2 2 2 8, 2 2 2 2 2 2 8, 2 2 2 2 2 2 8, 4 4 4 4 8");
        add("오펜바흐 캉캉",
                "1 1 1 1 1 1 1 1, 1 1 2 3 4 4 4 4, 5 5 5 5 5 5 5 5, 5 4 3 2 1 1",
                "2 2 2 2 2 2 2 2, 2 2 2 2 2 2 2 2, 2 2 2 2 2 2 2 2, 4 4 4 4 4 8");
    }

    /**
     * Private constructor: the class is used only through its static members.
     */
    private SongBook() {}

    /** "5 3 3" 같은 음표열을 0-based 건반열로. 길이열과 개수, 1~8 범위 검증. */
    private static void add(String name, String notes, String beats) {
        // Both strings go through the same parser, so commas and spaces are interchangeable in
        // either one.
        int[] degrees = parse(notes), lengths = parse(beats);
        // The counts must match one to one, because notes[i] and beats[i] describe the same note.
        // The error message names the tune and gives both counts.
        if (degrees.length != lengths.length)
            throw new IllegalStateException(
                    name + ": 음표 " + degrees.length + "개, 길이 " + lengths.length + "개");
        int[] keys = new int[degrees.length];
        for (int i = 0; i < degrees.length; i++) {
            // Degree 8 is the high do an octave above 1. Anything outside 1..8, including 0, has
            // no key and no syllable, so it is rejected.
            if (degrees[i] < 1 || degrees[i] > 8)
                throw new IllegalStateException(name + ": 음표는 1~8(도~높은도)만 쓴다 — " + degrees[i]);
            // Shift to 0-based: degree 5 becomes key 4, which indexes SYLLABLES and also picks the
            // bead colour in StageView.
            keys[i] = degrees[i] - 1;
        }
        LIST.add(new Song(name, keys, lengths));
    }

    /**
     * Splits on any non-digit character and collects each run of digits as one number, so "5 3 3,
     * 4" gives [5, 3, 3, 4]. A minus sign is just a separator, so "-3" reads as 3. An empty or
     * digit-free string gives an empty array, and a digit run too large for int makes parseInt
     * throw.
     */
    private static int[] parse(String spec) {
        List<Integer> out = new ArrayList<>();
        StringBuilder num = new StringBuilder();
        for (int i = 0; i < spec.length(); i++) {
            char c = spec.charAt(i);
            if (c >= '0' && c <= '9') num.append(c);
            else if (num.length() > 0) { out.add(Integer.parseInt(num.toString())); num.setLength(0); }
        }
        // Flush the last number, because a string that ends in a digit never reaches a separator
        // after it.
        if (num.length() > 0) out.add(Integer.parseInt(num.toString()));
        int[] arr = new int[out.size()];
        for (int i = 0; i < arr.length; i++) arr[i] = out.get(i);
        return arr;
    }

    public static int count() { return LIST.size(); }
    /**
     * Out-of-range indexes, whether negative or at or above count(), fall back to the first tune
     * instead of throwing, so get(-1) and get(count()) both return tune 0.
     */
    public static Song get(int index) {
        if (index < 0 || index >= LIST.size()) index = 0;
        return LIST.get(index);
    }
}
