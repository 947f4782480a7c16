import java.io.DataOutputStream;
import java.util.Vector;

/**
 * 게임 객체들을 리스트 형태로 관리하기 위한 기본 클래스.
 * 내부적으로 Vector를 이용해 동적으로 객체를 추가/삭제/조회 가능하며,
 * 저장을 위해 객체 개수와 각 객체의 상태를 기록하는 기능도 제공한다.
 */
public class ObjectList {

    /** 내부적으로 객체들을 저장하는 리스트 */
    private Vector items = new Vector();

    /** 메인 캔버스 참조 */
    public static GameCanvas game;

    /* 캔버스 설정 */
    public static void setGame(GameCanvas gameInstance) {
        game = gameInstance;
    }

    /**
     * 내부 데이터 기록을 위한 스트림에 현재 객체 리스트의 크기를 저장한다.
     * 이는 나중에 읽을 때 루프 횟수를 결정하기 위해 필요하다.
     */
    private final void writeCount(DataOutputStream out) {
        try {
            out.writeInt(size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 객체들의 내부 상태를 스트림에 기록한다.
     * 각 객체는 Actor를 상속한다고 가정하고 객체의 writeState 메서드를 호출한다.
     */
    public final void writeItems(DataOutputStream out) {
        // The count is written even when the list is empty, so a reader always finds an int and
        // then reads 0 items.
        writeCount(out);
        if (isEmpty()) return;

        // Every element must be an Actor. Anything else throws ClassCastException, which is not
        // caught here.
        for (int i = 0; i < size(); i++) {
            ((Actor) get(i)).writeState(out);
        }
    }


    /* 공개 API */
    public final int size() {
        return items.size();
    }

    public final boolean isEmpty() {
        return items == null || items.size() == 0;
    }

    public final Object get(int index) {
        return items.elementAt(index);
    }

    public final void clear() {
        items.removeAllElements();
    }

    public final void removeAt(int index) {
        items.removeElementAt(index);
    }

    public final void remove(Object value) {
        items.removeElement(value);
    }

    public final void add(Object element) {
        items.addElement(element);
    }

    public final void set(Object value, int index) {
        // Value comes before index, as in Vector.setElementAt.
        items.setElementAt(value, index);
    }

    public final Vector getItems() {
        // Returns the live Vector, so changes made through it alter this list.
        return items;
    }

}
