import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 적(Enemy) 객체들을 관리하는 레이어 클래스.
 * ObjectList를 상속하여 적 객체 리스트를 유지한다.
 * 레벨 스테이지(stage)에 따라 적의 배치(layout)가 달라지며,
 * 적의 상태를 복원하는 기능도 수행한다.
 */
public class LevelLayer extends ObjectList {

    /** 현재 스테이지 번호를 읽어 오는 캔버스 */
    private GameCanvas host;

    /**
     * 적 배치 정보를 저장하는 2차원 배열.
     * 각 행은 하나의 적 객체 생성자에 넘기는 다섯 개의 값이다.
     */
    private int[][] layout;

    /**
     * LevelLayer 생성자.
     * @param host GameCanvas 객체 (스테이지 번호를 얻기 위해 필요)
     */
    public LevelLayer(GameCanvas host) {
        // Kept only for its stage number, which loadLevel reads.
        this.host = host;
        Enemy.loadImages();  // 적 이미지 로드
    }

    /* 적 개체들의 상태를 읽어 복원하는 메서드 */
    public final void loadItems(DataInputStream in) {
        // Clearing first makes a restore replace the current enemies instead of appending to them.
        clearItems();  // 기존 적 리스트 제거
        int count = 0;
        try {
            // Reads the count written by ObjectList.writeItems. If this fails, count stays 0 and
            // the list is left empty.
            count = in.readInt();  // 적 개수 읽기
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < count; i++) {
            Enemy enemy = new Enemy();  // 새 적 생성
            // Each readState must consume exactly the bytes its write produced, or every later
            // enemy reads shifted data.
            enemy.readState(in);        // 상태 복원
            add(enemy);                 // 리스트에 추가
        }
    }

    /* 기존 적 리스트 초기화 */
    public final void clearItems() {
        clear();  // ObjectList의 메서드 호출
    }

    /**
     * 현재 stage 번호에 따라 적들의 초기 배치를 설정하는 메서드.
     */
    public final void loadLevel() {
        clearItems();  // 기존 적들 삭제

        // Stage 3 reuses stage 1's table and stage 4 reuses stage 2's. Any other stage matches no
        // case and leaves the field holding the last table set.
        switch (host.stage) {
            case 1:
                // Each row becomes one Enemy, in order. For example, {63, 133, 4, 186, 186} yields
                // new Enemy(63, 133, 4, 186, 186).
                layout = new int[][]{
                    {63, 133, 4, 186, 186},
                    {163, 163, 1, 336, 408},
                    {163, 78, 2, 408, 442},
                    {163, 43, 5, 440, 560},
                    {163, 163, 1, 460, 540},
                    {93, 143, 4, 510, 510},
                    {163, 97, 2, 684, 710},
                    {163, 163, 1, 670, 730},
                    {163, 97, 1, 846, 920},
                    {163, 163, 1, 890, 980},
                    {73, 133, 4, 1140, 1140},
                    {163, 83, 5, 1200, 1320},
                    {163, 97, 2, 1364, 1430},
                    {163, 163, 1, 1440, 1520},
                    {43, 83, 4, 1620, 1620},
                    {163, 133, 5, 1740, 1820},
                    {163, 104, 1, 1890, 1960},
                    {163, 88, 2, 1990, 2060},
                    {163, 163, 1, 1910, 1980},
                    {73, 133, 4, 2180, 2180}
                };
                break;

            case 2:
                layout = new int[][]{
                    {83, 123, 4, 120, 120},
                    {103, 153, 4, 194, 194},
                    {163, 53, 5, 270, 360},
                    {163, 163, 2, 200, 290},
                    {83, 123, 4, 504, 504},
                    {163, 69, 5, 540, 620},
                    {163, 163, 1, 620, 700},
                    {163, 163, 2, 840, 925},
                    {83, 148, 4, 1233, 1233},
                    {93, 153, 4, 1303, 1303},
                    {163, 163, 1, 1220, 1320},
                    {163, 134, 1, 1380, 1445},
                    {163, 123, 5, 1490, 1560},
                    {163, 109, 2, 1620, 1720},
                    {163, 103, 5, 1820, 1900},
                    {163, 163, 2, 1950, 2030},
                    {83, 148, 4, 2102, 2102},
                    {93, 153, 4, 2172, 2172}
                };
                break;

            case 3:
                layout = new int[][]{
                    {63, 133, 4, 186, 186},
                    {163, 163, 1, 336, 408},
                    {163, 78, 2, 408, 442},
                    {163, 43, 5, 440, 560},
                    {163, 163, 1, 460, 540},
                    {93, 143, 4, 510, 510},
                    {163, 97, 2, 684, 710},
                    {163, 163, 1, 670, 730},
                    {163, 97, 1, 846, 920},
                    {163, 163, 1, 890, 980},
                    {73, 133, 4, 1140, 1140},
                    {163, 83, 5, 1200, 1320},
                    {163, 97, 2, 1364, 1430},
                    {163, 163, 1, 1440, 1520},
                    {43, 83, 4, 1620, 1620},
                    {163, 133, 5, 1740, 1820},
                    {163, 104, 1, 1890, 1960},
                    {163, 88, 2, 1990, 2060},
                    {163, 163, 1, 1910, 1980},
                    {73, 133, 4, 2180, 2180}
                };
                break;

            case 4:
                layout = new int[][]{
                    {83, 123, 4, 120, 120},
                    {103, 153, 4, 194, 194},
                    {163, 53, 5, 270, 360},
                    {163, 163, 2, 200, 290},
                    {83, 123, 4, 504, 504},
                    {163, 69, 5, 540, 620},
                    {163, 163, 1, 620, 700},
                    {163, 163, 2, 840, 925},
                    {83, 148, 4, 1233, 1233},
                    {93, 153, 4, 1303, 1303},
                    {163, 163, 1, 1220, 1320},
                    {163, 134, 1, 1380, 1445},
                    {163, 123, 5, 1490, 1560},
                    {163, 109, 2, 1620, 1720},
                    {163, 103, 5, 1820, 1900},
                    {163, 163, 2, 1950, 2030},
                    {83, 148, 4, 2102, 2102},
                    {93, 153, 4, 2172, 2172}
                };
                break;
        }

        // Null only when no stage 1 to 4 has been loaded since construction.
        if (layout == null) return;  // 배치 정보가 없으면 종료

        // layout 정보를 바탕으로 실제 Enemy 객체 생성 후 리스트에 추가
        for (int i = 0; i < layout.length; i++) {
            add(new Enemy(layout[i][0], layout[i][1], layout[i][2], layout[i][3], layout[i][4]));
        }
    }

    /**
     * 현재 리스트에 있는 적들을 화면에 그린다.
     * 각 적은 update 후 paint 되며, 표시 상태가 아니면 리스트에서 제거된다.
     */
    public final void paintItems(Graphics g) {
        int i = 0;
        // The index advances only when nothing was removed, since removeAt shifts later elements
        // down. Removing index 2 moves the old index 3 into slot 2.
        while (i < size()) {
            Enemy enemy = (Enemy) get(i);
            // Visibility is checked before update, so an enemy hidden during its update is removed
            // only on the next call.
            if (!enemy.visible) {
                removeAt(i);  // 표시되지 않는 적 제거
            } else {
                enemy.update();
                enemy.paint(g);
                i++;  // 다음 객체로 진행
            }
        }
    }
}
