package score;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the ranking's five best scores, highest first, in record 1 of the RMS store "HDYX_Rank".
 */
public class ScoreStore {

    private static final String STORE_NAME = "HDYX_Rank";

    private static final int SCORE_COUNT = 5;

    /**
     * Returns the five scores highest first. A store with no scores yet reads as five zeros.
     */
    public int[] getScores() {
        int[] scores = new int[SCORE_COUNT];
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < SCORE_COUNT; i++) {
                    scores[i] = dis.readInt();
                }
                dis.close();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scores;
    }

    /**
     * Writes the scores back highest first, so a score put in the last place moves up to its rank.
     */
    public void saveScores(int[] scores) {
        int[] sorted = new int[SCORE_COUNT];
        for (int i = 0; i < SCORE_COUNT && i < scores.length; i++) {
            // Insertion into the sorted part, highest first.
            int j = i;
            while (j > 0 && sorted[j - 1] < scores[i]) {
                sorted[j] = sorted[j - 1];
                j--;
            }
            sorted[j] = scores[i];
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < SCORE_COUNT; i++) {
                dos.writeInt(sorted[i]);
            }
            byte[] data = baos.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
