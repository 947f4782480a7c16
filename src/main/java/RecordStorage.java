/*
 * Keeps all saved game data in record 1 of a single RMS record store. The constructor reads the
 * first int of record 1 into active, or, when that read fails, opens the store with creation
 * allowed and adds a record holding int 0. save serializes the canvas through its saveState into
 * record 1. loadValue copies only that first int into the canvas stage, and loadState passes the
 * whole record to the canvas's loadState. save, loadValue and loadState each open and close the
 * store themselves, and closeOpened closes it when an exception interrupts them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class RecordStorage {

    /** RMS 저장소 이름 */
    private String storeName;

    /** 1번 레코드에 저장된 첫 값이 0이 아닌지 여부 */
    private boolean active;

    public RecordStorage() {
        // storeName has to be assigned before initStore runs, because initStore opens the store by
        // this name.
        storeName = "HDYX_Info";
        initStore();
    }

    /**
     * GameCanvas의 상태를 Record Store 1번 레코드에 저장한다.
     */
    public final boolean save(GameCanvas canvas) {
        boolean success;
        RecordStore store = null;
        try {
            // Opening with true creates a missing store, but setRecord(1, ...) still needs record
            // 1 to exist, which initStore adds.
            store = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // 스트림에 상태를 기록
            canvas.saveState(dos);

            byte[] data = baos.toByteArray();
            if (data != null) {
                // 첫 번째 레코드를 덮어씀
                store.setRecord(1, data, 0, data.length);
            }

            if (store != null) {
                store.closeRecordStore();
            }

            // 모든 스트림을 닫음
            dos.close();
            baos.close();

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            // Closes the store when the exception came before the close above had run.
            closeOpened(store);
        }
        return success;
    }

    /**
     * Closes a store that an exception left open, so the next open starts from a closed store.
     */
    private static void closeOpened(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Record Store가 이미 생성되었는지 확인하고,
     * 없으면 새로 생성하는 초기화 함수.
     */
    private final void initStore() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            if (store != null) {
                byte[] data = store.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                // Only the leading int decides active: a value of 3 gives true, while the 0
                // written for a new record gives false.
                int flagValue = dis.readInt();
                store.closeRecordStore();
                if (flagValue == 0) {
                    active = false;
                } else {
                    active = true;
                }
                // 성공
                return;
            }
            active = false;

        } catch (Exception ex) {
            // A missing store or an unreadable record 1 ends up here and falls through to the
            // creation step below.
            closeOpened(store);
        }

        // 읽지 못했다면 새로 생성
        active = false;

        try {
            store = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(0);  // 초기 값
            byte[] data = baos.toByteArray();
            // In a freshly created store the first added record gets ID 1, which is the record
            // that save, loadValue and loadState use.
            store.addRecord(data, 0, data.length);

            store.closeRecordStore();
            dos.close();
            baos.close();

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * RMS에서 읽은 active 플래그를 반환한다.
     */
    public boolean getActive() {
        return active;
    }

    /**
     * RMS 1번 레코드의 첫 값을 GameCanvas의 stage에 반영한다.
     */
    public void loadValue(GameCanvas canvas) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            byte[] data = store.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            // Reads just the leading int as the stage and ignores the rest of the record.
            int stageValue = dis.readInt();
            canvas.stage = stageValue;

            if (store != null) {
                store.closeRecordStore();
            }

            dis.close();
            bais.close();

        } catch (Exception e) {
            e.printStackTrace();
            closeOpened(store);
        }
    }

    /**
     * RMS에 저장된 상세 상태를 GameCanvas에 전체적으로 로드한다.
     */
    public void loadState(GameCanvas canvas) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            byte[] data = store.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            // The canvas reads from the start of the bytes its saveState wrote, so its reads must
            // follow the same order as those writes.
            canvas.loadState(dis);

            if (store != null) {
                store.closeRecordStore();
            }

            dis.close();
            bais.close();

        } catch (Exception e) {
            e.printStackTrace();
            closeOpened(store);
        }
    }
}
