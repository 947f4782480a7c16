import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 게임 내 객체를 위한 추상 부모 클래스.
 * 위치, 상태, 이동, 애니메이션, 충돌 등 기본 속성과 메서드를 제공한다.
 */
public abstract class Actor {

    // === 상태 상수 정의 ===
    public static final byte DIRECTION_LEFT = 1;
    public static final byte DIRECTION_RIGHT = 2;
    public static final byte DIRECTION_UP = 3;
    public static final byte DIRECTION_DOWN = 4;

    // === 위치, 크기, 상태 ===
    public int posX;               // 현재 x좌표
    public int posY;               // 현재 y좌표
    public int state;               // 현재 상태
    public int frame;               // 애니메이션 프레임
    public int type;          // 객체 유형 (주인공은 현재 행동)
    public int width, height;      // 객체 크기
    public boolean visible;         // 화면에 표시 여부
    /**
     * flashing and flashTimer are not part of writeState, so a load does not restore them.
     */
    public boolean flashing = false;   // 피격 깜박임 중 여부
    public byte flashTimer;        // 피격 깜박임 남은 프레임

    // === 전역 참조 ===
    public static GameCanvas game;   // 게임 메인캔버스 전역 참조

    /**
     * Not set by setGame and must be assigned separately.
     */
    public static LevelScene assets;   // 레벨 에셋


    /* 초기화 메서드 */
    public static void setGame(GameCanvas canvas) {
        game = canvas;
    }


    /* Record Store 입출력 */
    // 자신의 상태를 저장
    public void writeState(DataOutputStream out) {
        // Writes one boolean then seven ints, 29 bytes per actor, in the order readState reads
        // them. Exceptions are printed and swallowed, so a failed write leaves the stream short.
        try {
            out.writeBoolean(visible);
            out.writeInt(posX);
            out.writeInt(posY);
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(frame);
            out.writeInt(type);
            out.writeInt(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 상태 복원(불러오기)
    public void readState(DataInputStream in) {
        try {
            visible = in.readBoolean();
            posX = in.readInt();
            posY = in.readInt();
            width = in.readInt();
            height = in.readInt();
            frame = in.readInt();
            type = in.readInt();
            state = in.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* 애니메이션/프레임 처리 */
    // 프레임 자동 증가(혹은 리셋)
    public final void updateFrame(int maxFrames) {
        // frame reaches maxFrames before resetting. With maxFrames 3 it cycles 0, 1, 2, 3, 0,
        // giving maxFrames + 1 distinct frames.
        if (frame >= maxFrames) {
            resetFrame();
        } else {
            nextFrame();
        }
    }

    // 다음 프레임으로(기본 +1)
    public void nextFrame() {
        frame++;
    }

    // 프레임 초기화
    public final void resetFrame() {
        frame = 0;
    }


    /* 상태 변경 */
    // 상태 2로 변경
    public final void setStateTwo() {
        state = DIRECTION_RIGHT;
    }

    // 상태 1로 변경
    public final void setStateOne() {
        state = DIRECTION_LEFT;
    }

    // 상태 3으로 변경
    public final void setStateThree() {
        state = DIRECTION_UP;
    }

    // 상태 4로 변경
    public final void setStateFour() {
        state = DIRECTION_DOWN;
    }


    /* 위치/이동 */
    // x축 이동(상대)
    public void moveX(int offset) {
        posX += offset;
    }

    // y축 이동(상대)
    public void moveY(int offset) {
        posY += offset;
    }


    /* 표시/숨김 */
    // 객체를 화면에 표시
    public void show() {
        visible = true;
    }

    // 객체를 화면에서 숨김
    public void hide() {
        visible = false;
    }


    /* 충돌 검사 (Bounding Box) */
    // 주어진 두 사각형 영역이 겹치는지 검사
    public final boolean collides(int x2, int y2, int w2, int h2, int x1, int y1, int w1, int h1) {
        // Edges are inclusive, so boxes that only touch count as a hit: x1 = 0 with w1 = 10
        // collides with x2 = 10. The second box's values come first in the parameter list.
        if ((y1 + h1 >= y2) && (y1 <= y2 + h2) && (x1 + w1 >= x2) && (x1 <= x2 + w2)) {
            return true;
        } else {
            return false;
        }
    }

    // static 충돌 검사
    public static final boolean overlaps(int x2, int y2, int w2, int h2, int x1, int y1, int w1, int h1) {
        // Same test as collides, without needing an instance.
        if ((y1 + h1 >= y2) && (y1 <= y2 + h2) && (x1 + w1 >= x2) && (x1 <= x2 + w2)) {
            return true;
        } else {
            return false;
        }
    }

}
