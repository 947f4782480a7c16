package ui;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiUtil {

    /* 정적 상수 및 UI 관련 유틸리티 */
    public static final int SCREEN_WIDTH = 176;
    /**
     * Also used to restore the full-screen clip after clipped drawing.
     */
    public static final int SCREEN_HEIGHT = 204;
    
    // 정적 멤버를 부르는 공용 인스턴스
    public static final UiUtil instance = new UiUtil();

    // 전역 폰트 객체
    public static final Font font = Font.getDefaultFont();
    
    // 키 코드 (소프트키 등)
    public static final byte KEY_SOFT_2 = -22;
    public static final byte KEY_SOFT_1 = -21;
    
    // 색상 관련 상수
    public static final int TEXT_COLOR = 0xff0000;  // 빨간색
    public static final int ACCENT_COLOR = 0xff0000;  // 빨간색

    // 난수 생성기
    private static final Random random = new Random();
    
    // 발행사/개발사 정보 텍스트 배열
    public static final String[] infoLines = {
        "发行商：",
        "星河数码",
        "网址：www.publisher.example",
        "客服电话：",
        "000－0000000",
        "00000000000",
        "客服邮箱：",
        "customer@",
        "publisher.example",
        "开发商：云帆软件",
        "网站：",
        "www.developer.example",
        "客服电话：",
        "000-0000000"
    };
    
    // 크레딧 정보 텍스트 배열
    public static final String[] creditLines = {
        "发行商：星河数码",
        "开发商：云帆软件"
    };


    /* 이미지 처리 */
    // 지정 경로의 이미지를 로드
    public static Image loadImage(String path) {
        // Returns null when loading fails, so callers must handle a null image.
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }


    /* 텍스트 처리 */
    // 문자열 배열의 지정 범위 줄을 화면 가운데에 맞춰 출력
    // ("T"가 들어간 줄은 첫 글자를 빼고 그 줄만 따로 가운데 정렬)
    public static final void drawTextLines(Graphics g, String[] lines, int start, int end, int yOffset) {
        // Lines without "T" share this left edge. With a widest line of 100 pixels, xPos is (176 -
        // 100) / 2 = 38.
        int xPos = (SCREEN_WIDTH - maxLineWidth(lines, start, end, font)) / 2;
        int lineHeight = font.getHeight();
        
        g.setColor(TEXT_COLOR);
        g.setFont(font);
        
        int lineCount = 0;
        // end is exclusive and capped at the array length. Rows step down by font height from
        // yOffset.
        for (int i = start; i < end && i < lines.length; i++) {
            String line = lines[i];
            // Any "T" in the line triggers this branch, not only a leading one. The first
            // character is dropped whatever it is.
            if (line.indexOf("T") != -1) {
                String text2 = line.substring(1, line.length());
                g.drawString(text2, (SCREEN_WIDTH - font.stringWidth(text2)) / 2,
                    yOffset + lineCount * lineHeight, 0);
            } else {
                g.drawString(line, xPos, yOffset + lineCount * lineHeight,
                    0);
            }
            lineCount++;
        }
    }


    // 이미지를 clip(잘라냄)해서 화면에 출력
    public static final void drawImageClipped(Graphics g, Image image,
        int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
            // The clip is set at the destination, so only the clipWidth by clipHeight region
            // starting at (clipX, clipY) in the image shows.
            g.setClip(x, y, clipWidth, clipHeight);
            g.drawImage(image, x - clipX, y - clipY, 0);
            // Resets to the whole screen, discarding any clip the caller had set.
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    // 이미지의 지정 영역을 1픽셀 열 단위로 좌우 반전해 출력
    public static final void drawImageMirrored(Graphics g, Image image,
        int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
            for (int i = 0; i < clipWidth; i++) {
                g.setClip(x + i, y, 1, clipHeight);
                // Screen column x + i shows image column clipX + clipWidth - 1 - i. With clipX
                // 10 and clipWidth 4, columns 13, 12, 11, 10 are drawn left to right.
                g.drawImage(image, x + i - clipX - clipWidth + i + 1,
                y - clipY, 0);
            }
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }



    /* 유틸리티 함수 */
    // 지정한 범위의 난수 생성
    public static final int randomInRange(int min, int max) {
        // The result lies from min to max - 1. When min equals max, the remainder divides by zero
        // and throws ArithmeticException.
        return Math.abs(random.nextInt() % (max - min)) + min;
    }


    // 텍스트 배열에서 가장 긴 문장의 너비를 측정
    private static final int maxLineWidth(String[] lines, int start, int end, Font font) {
        int maxWidth = 0;
        for (int i = start; i < end && i < lines.length; i++) {
            // Lines with "T" are skipped because drawTextLines centres them separately. An empty
            // range returns 0, which places text at x = 88.
            if (lines[i].indexOf("T") == -1 && maxWidth < font.stringWidth(lines[i])) {
                maxWidth = font.stringWidth(lines[i]);
            }
        }
        return maxWidth;
    }

}
