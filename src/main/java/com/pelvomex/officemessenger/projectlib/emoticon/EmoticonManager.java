/*
 * Builds one shared, key-indexed table of emoticons by probing drawable resources named by type
 * and number, then renumbering the first entries into a fixed display order. getInstance creates
 * the instance and loads everything on the first call; later calls return that instance and ignore
 * their Context. Lookups go through getEmoticon by key or getAllEmoticons in key order.
 */
package com.pelvomex.officemessenger.projectlib.emoticon;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EmoticonManager {
    private static EmoticonManager instance;
    private final Context context;
    private final HashMap<Long, EmoticonData> emoticons = new HashMap<>();

    private EmoticonManager(Context context) {
        this.context = context;
        loadEmoticons();
    }

    public static EmoticonManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmoticonManager(context);
        }
        return instance;
    }

    private void loadEmoticons() {
        String packageName = context.getPackageName();
        List<EmoticonData> emoticionDatas = new ArrayList<>();
        long key = 1;

        for (int type = 1; type <= 3; type++) {
            String category = "기본이모티콘"; // 카테고리 이름 설정
            int number = 1;
            try {
                while (true) {
                    // Type 1, number 3 gives "01_03", so the probed drawable is emoji01_03. A
                    // type's numbering must run without gaps from 01, because the first missing
                    // number ends that type.
                    String strNumber = String.format(Locale.US, "%02d_%02d", type, number);
                    String resourceName = "emoji" + strNumber;
                    int resourceId = context.getResources().getIdentifier(resourceName, "drawable", packageName);
                    if (resourceId > 0) {
                        emoticionDatas.add(new EmoticonData(key, type, category, strNumber, resourceId));
                        key++;
                        number++;
                    } else {
                        break; // 리소스를 찾을 수 없으면 현재 타입에 대한 루프를 종료
                    }
                }
            } catch (Exception e) {
                // An exception ends only the current type: entries already added stay, and the
                // next type is still probed.
                Log.e("emoticion non",e.getLocalizedMessage());
            }
        }

        // 이모티콘 순서 설정
        int[] sequence =    {8, 9, 10, 11, 12, 13, 14, 15, 16, 24, 25, 26,
                            27, 28, 29, 30, 31, 32, 1, 2, 3, 4, 5, 6, 7,
                            17, 18, 19, 20, 21, 22, 23};
        for (int i = 0; i < emoticionDatas.size(); i++) {// 데이터가 순서대로 들어가 있어서 key 값 변경해줌
            EmoticonData ed = emoticionDatas.get(i);
            // Entries past the sequence's length keep the running key given during loading. For
            // example, list index 0 (emoji01_01) becomes key 8, and index 18 becomes key 1.
            if (i < sequence.length) {
                ed.setKey(sequence[i]);
            }
            emoticons.put(ed.getKey(), ed);
        }
    }

    public EmoticonData getEmoticon(long key) {
        return emoticons.get(key);
    }

    // 모든 이모티콘 데이터를 반환하는 메소드
    public ArrayList<EmoticonData> getAllEmoticons() {
        ArrayList<EmoticonData> allData = new ArrayList<>();

        // Walks keys 1 through the map's size, so the result follows the renumbered keys rather
        // than load order.
        for (long key = 1L; key <= emoticons.size(); key++) {
            allData.add(emoticons.get(key));
        }
        return allData;
    }

}
