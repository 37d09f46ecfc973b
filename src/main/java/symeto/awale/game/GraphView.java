/*
 * Draws the twelve-hole board, the two score panels, a central rotate icon and an animated green
 * pointer, and turns touches on enabled holes into hole selections. initialiserObjet must run
 * first: it loads bitmaps and paints, and installs the touch handler. onSizeChanged builds the
 * geometry in PanelDims and the hole rectangles that drawing and hit-testing both read. fillHoles,
 * updateHolesEnabling, setSelectedHole and setCurrentPlayer store board data and request a redraw.
 * goToHole moves the pointer through Handler-posted OnGoing frames and runs its callback once the
 * motion ends.
 */
package symeto.awale.game;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import symeto.awale.R;
import symeto.awale.common.Debug;

public class GraphView extends View {
    private Bitmap[] bitmaps;
    /**
     * One bitmap per seed count from 0 to 15; onDraw picks the bitmap by a hole's count, so the
     * array length sets the largest count drawn as-is.
     */
    private final int[] icons = {R.mipmap.keys_0, R.mipmap.keys_1, R.mipmap.keys_2, R.mipmap.keys_3, R.mipmap.keys_4,
            R.mipmap.keys_5, R.mipmap.keys_6, R.mipmap.keys_7, R.mipmap.keys_8, R.mipmap.keys_9,
            R.mipmap.keys_10, R.mipmap.keys_11, R.mipmap.keys_12, R.mipmap.keys_13, R.mipmap.keys_14, R.mipmap.keys_15};


    /**
     * Screen rectangle of each hole, indexed by hole number; setupDims rebuilds it on every size
     * change.
     */
    private final Rect[] squares = new Rect[12];

    /**
     * Stays null until initialiserObjet runs, and onDraw draws nothing while it is null.
     */
    private boolean [] isHoleEnabled = null;
    private int [] holeCounts = null;
    private final Rect countRect = new Rect();

    private Paint redPaint;
    private Paint greenPaint;
    private Paint greenFiller;
    private Paint greenLine;
    private Paint largeTextPaint;
    private Paint smallTextPaint;
    private Paint centeredSmallTextPaint;
    private Bitmap rotate;
    private final Rect rot = new Rect();
    private Bitmap leftScoreBitmap;
    private Bitmap rightScoreBitmap;
    private int score1;
    private int score2;
    private boolean isPlayer1;
    private boolean showCountsAlways;
    private boolean showForCurrent;

    private Game.OnHoleSelection onHole;

    /**
     * -1 means no hole is outlined in red.
     */
    private int selectedHole;

    private Handler _timer;

    /**
     * Pointer animation state: oldCenter and nextCenter are the ends of the current move and
     * currentCenter is the interpolated point. currentRadius of 0 hides the figure, and radius is
     * its full size. oldIndex and nextIndex are hole numbers, where -1 stands for the current
     * player's start point.
     */
    private Point oldCenter;
    private Point nextCenter;
    private PointF currentCenter;
    private int currentRadius;
    private int radius;
    private int oldIndex;
    private int nextIndex;


    private PanelDims dims;

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before the view is used. Every hole starts disabled, and the animation starts
     * with no figure and no previous hole.
     */
    protected void initialiserObjet(Resources theResources, boolean _showCountsAlways, Game.OnHoleSelection _onHole){
        this.showCountsAlways = _showCountsAlways;
        this.onHole = _onHole;

        isHoleEnabled = new boolean [12];
        for (int i=0; i<12 ; i++) {
            isHoleEnabled[i] = false;
        }

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event passed to the listener is hit-tested, not only presses; returning
                // false leaves the event unconsumed.
                onPointTouch((int) event.getX(), (int) event.getY());
                return false;
            }
        });
        bitmaps = new Bitmap[icons.length];
        for (int i = 0; i < icons.length; ++i)
            bitmaps[i] = BitmapFactory.decodeResource(theResources, icons[i]);

        rotate= BitmapFactory.decodeResource(theResources, R.mipmap.cercle_fleche);
        leftScoreBitmap = BitmapFactory.decodeResource(theResources, R.mipmap.score_g);
        rightScoreBitmap = BitmapFactory.decodeResource(theResources, R.mipmap.score_d);

        // The Handler posts to the looper of the thread running this method, which is where the
        // animation frames later run.
        _timer = new Handler();
        currentRadius = 0;
        oldIndex = -1;
        nextIndex = -1;

        selectedHole = -1;
        redPaint = new Paint();
        redPaint.setColor(Color.RED);
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(theResources.getDimension(R.dimen.line3sp));

        // Copying redPaint keeps its stroke style and width, so only the colour changes.
        greenPaint = new Paint(redPaint);
        greenPaint.setColor(Color.GREEN);

        greenFiller = new Paint();
        greenFiller.setColor(Color.GREEN);

        greenLine = new Paint();
        greenLine.setColor(Color.rgb(127,255,0));
        greenLine.setStyle(Paint.Style.STROKE);

        largeTextPaint= new Paint();
        largeTextPaint.setColor(Color.BLACK);
        largeTextPaint.setTextSize(theResources.getDimension(R.dimen.large_text));
        // smallTextPaint starts as a copy of the large paint and only its size is overridden; the
        // centred paint adds centre alignment so text can be placed by its midpoint.
        smallTextPaint= new Paint(largeTextPaint);
        smallTextPaint.setColor(Color.BLACK);
        smallTextPaint.setTextSize(theResources.getDimension(R.dimen.small_text));
        centeredSmallTextPaint= new Paint(smallTextPaint);
        centeredSmallTextPaint.setColor(Color.BLACK);
        centeredSmallTextPaint.setTextAlign(Paint.Align.CENTER);

    }

    /**
     * Selects the first enabled hole whose rectangle holds the point; a touch on a disabled hole,
     * or outside every hole, is ignored.
     */
    private void onPointTouch(int X, int Y) {
        for (int i=0; i<12; ++i) {
            if (isHoleEnabled[i] && squares[i].contains(X,Y)) {
                onHole.selectHole(i);
                return;
            }
        }
    }

    protected void setCurrentPlayer(boolean _isPlayer1) {
        this.isPlayer1 = _isPlayer1;
        invalidate();
    }

    /**
     * Takes the first 12 seed counts and the first two scores. The arrays are copied into new
     * storage, so later edits by the caller have no effect here. _showForCurrent turns on count
     * badges for the current player's holes only.
     */
    protected void fillHoles(
        final int[] _holeSeeds,
        final int[] _playerScores,
        boolean _showForCurrent) {

        this.holeCounts = new int[12];
        System.arraycopy(_holeSeeds, 0,
                       holeCounts,   0, 12);
        this.score1 = _playerScores[0];
        this.score2 = _playerScores[1];
        this.showForCurrent = _showForCurrent;
        invalidate();
    }

    protected void setSelectedHole(int _hole) {
        this.selectedHole = _hole;
        invalidate();
    }

    /**
     * The caller's array is copied and needs at least 12 entries.
     */
    protected void updateHolesEnabling(boolean[] _isEnabled) {
        isHoleEnabled = new boolean[12];
        System.arraycopy(_isEnabled, 0, isHoleEnabled, 0, 12);
        invalidate();
    }

    /**
     * The previous target becomes the new origin. An index below 0 maps to the current player's
     * start point, so moves from or to that point grow or shrink the pointer. If both ends are
     * negative, the case is only logged, and r is never run.
     */
    protected void goToHole(final int _idx, final Runnable r) {
        oldIndex = nextIndex;
        nextIndex = _idx;

        Point startPoint;
        if (isPlayer1) {
            startPoint = dims.startPlayer1;
        }
        else {
            startPoint = dims.startPlayer2;
        }

        if (oldIndex<0)
            oldCenter = startPoint;
        else {
            Rect oldSquare = squares[oldIndex];
            oldCenter = new Point (oldSquare.centerX(), oldSquare.centerY());
        }
        if (nextIndex<0)
            nextCenter = startPoint;
        else {
            Rect nextSquare = squares[nextIndex];
            nextCenter = new Point (nextSquare.centerX(), nextSquare.centerY());
        }
        _timer= new Handler();

        if (oldIndex <0 && nextIndex<0) {
            Debug.trace("GraphViex goToHole oldIndex et nextIndex négatifs !!!");
        }
        else {
            // The first frame runs at once on the calling thread; later frames are posted to
            // _timer.
            new OnGoing(0, r).run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.isHoleEnabled==null) return;
        for (int i=0;i<12;++i ) {
            int h = holeCounts[i];
            // Counts above 15 keep their parity: even counts use icon 14 and odd counts use icon
            // 15. For example, 16 gives 15 - 17 % 2 = 14, and 17 gives 15 - 18 % 2 = 15. The badge
            // still prints the real count.
            if (h >= icons.length) {
                h = icons.length - (1 + h) % 2 - 1;
            }

            Rect square = squares[i];
            canvas.drawBitmap(bitmaps[h], null, square, null);

            // The red selection outline takes precedence over the green outline for enabled holes.
            if (i == selectedHole)
                canvas.drawRect(square, redPaint);
            else if (isHoleEnabled[i])
                canvas.drawRect(square, greenPaint);

            // [imin, imax) is the current player's side: holes 0–5 for player 1 and 6–11 for
            // player 2.
            int imin = 0;
            int imax = 12;
            if (isPlayer1)
                imax = 6;
            else
                imin = 6;

            if (showCountsAlways || (showForCurrent && i>=imin && i < imax)) {
                int w = dims.hSquare / 4;
                int ch = dims.vSquare / 4;
                int l;
                // The badge is a quarter of the square in each direction. It sits in the
                // bottom-left corner for holes 0–5 and the bottom-right corner for holes 6–11.
                if (i<6)
                    l = square.left;
                else
                    l = square.right - w;

                countRect.set(l, square.bottom - ch, l + w, square.bottom);
                canvas.drawRect(countRect, greenFiller);
                // The text baseline sits vSquare/16 above the bottom of the badge.
                canvas.drawText(Integer.toString(holeCounts[i]),countRect.centerX(), countRect.bottom-dims.vSquare /16, centeredSmallTextPaint);
            }
        }

        canvas.drawBitmap(leftScoreBitmap, null, dims.leftScore, null);
        canvas.drawBitmap(rightScoreBitmap, null, dims.rightScore, null);
        canvas.drawText("Score", dims.leftScore.left +dims.hSquare *0.2f, dims.leftScore.top + dims.vSquare *0.1f, smallTextPaint);
        canvas.drawText("Score", dims.rightScore.left +dims.hSquare *0.1f, dims.rightScore.top + dims.vSquare *0.1f, smallTextPaint);
        canvas.drawText(Integer.toString(score1), dims.leftScore.left + dims.hSquare *0.2f, dims.leftScore.centerY()  , largeTextPaint);
        canvas.drawText(Integer.toString(score2), dims.rightScore.left + dims.hSquare *0.1f, dims.rightScore.centerY() , largeTextPaint);

        // The pointer is drawn after the scores and before the rotate icon, so the icon stays on
        // top.
        if (currentRadius >0) {
            drawFigure(canvas);
        }

        // The rotate icon is centred on the panel and is half a square wide and half a square
        // high.
        rot.set(dims.panelCenter.x - dims.hSquare /4, dims.panelCenter.y - dims.vSquare /4,
                dims.panelCenter.x + dims.hSquare /4, dims.panelCenter.y + dims.vSquare /4);
        canvas.drawBitmap(rotate, null,rot, null);
    }

    /**
     * Draws a circle at currentCenter with a triangular tail aimed at the player's start point.
     * The tip (X0, Y0) lies r·√2 from the centre. The two base corners are where tangents from the
     * tip touch the circle, 45° each side of the axis. Example: centre (0,0), start (-10,0), r=5
     * gives tip (-7.07,0) and corners (-3.54, ±3.54). The grow and shrink moves reach the start
     * point only when the radius is 0, and the figure is not drawn then, so norm is not zero at
     * that moment.
     */
    private void drawFigure(Canvas canvas) {
        Point startPoint;
        if (isPlayer1) startPoint = dims.startPlayer1;
        else startPoint = dims.startPlayer2;

        float norm = (float) Math.sqrt((currentCenter.x - startPoint.x) * (currentCenter.x - startPoint.x) + (currentCenter.y - startPoint.y) * (currentCenter.y - startPoint.y));
        float prop = currentRadius * 1.414f / norm;
        float X0 = currentCenter.x * (1 - prop) + startPoint.x * prop;
        float Y0 = currentCenter.y * (1 - prop) + startPoint.y * prop;


        // affdx and affdy are the unit vector from the tip to the centre, scaled by 0.707. Adding
        // and subtracting them rotates it by ±45°, which gives the unit vectors (dx,dy) and
        // (dy,-dx) toward the two corners.
        float affdx = 0.707f * (currentCenter.x - X0) / (currentRadius * 1.414f);
        float affdy = 0.707f * (currentCenter.y - Y0) / (currentRadius * 1.414f);

        float dx = affdx + affdy;
        float dy = -affdx + affdy;


        Path p = new Path();
        p.moveTo(X0, Y0);
        p.lineTo(currentCenter.x - currentRadius * dx, currentCenter.y - currentRadius * dy);
        p.lineTo(currentCenter.x + currentRadius * dy, currentCenter.y - currentRadius * dx);
        p.lineTo(X0, Y0);
        canvas.drawPath(p, greenFiller);


        canvas.drawCircle(currentCenter.x, currentCenter.y, currentRadius, greenFiller);
    }

    private void setupDims(int w, int h) {
        boolean isLandscape= getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE;

        dims = new PanelDims(w, h , isLandscape);

        // The full pointer radius is the square's diagonal divided by 2.22, a little under half
        // the diagonal.
        radius = (int) (Math.sqrt(dims.hSquare* dims.hSquare+ dims.vSquare * dims.vSquare)/2.22f);

        if (isLandscape) {
            for (int i = 0; i < 12; i++) {
                // In landscape, holes 0–5 fill the top row from right to left and holes 6–11 fill
                // the bottom row from left to right. So hole 0 is top-right and hole 6 is
                // bottom-left.
                int colX = (i < 6) ? 5 - i : i - 6;
                int x = dims.left + colX * dims.hSquare;
                int y = dims.top + ((i < 6) ? 0 : dims.vSquare);
                squares[i] = new Rect(x,y,x+dims.hSquare, y + dims.vSquare);
            }
        } else {
            // In portrait, each side is a two-column block of four rows, with holes 6–11 starting
            // at 51% of hSide. compRight adds a one-square column shift and compBot gives the row.
            // For example, hole 0 is at column 1, row 0, and hole 5 is at column 1, row 3.
            int[] compRight =  {1, 0, 0,0,0,1,0,1,1,1,1,0};
            int[] compBot =    {0, 0, 1,2,3,3,3,3,2,1,0,0};
            int xRight = dims.left + dims.hSide * 51 /100;
            for (int i = 0; i < 12; i++) {
                int xLeft = i<6 ? dims.left : xRight;
                int lx = xLeft + compRight[i] * dims.hSquare;
                int by = dims.top + compBot[i] * dims.vSquare;
                squares[i] = new Rect(lx,by, lx +dims.hSquare, by + dims.vSquare);
            }
        }

        // Re-applying the current enabling only triggers a redraw with the new rectangles.
        if (isHoleEnabled!=null)
            updateHolesEnabling(this.isHoleEnabled);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        setupDims(w,h);
    }

    /**
     * Board geometry in pixels for one view size and orientation. It holds the board's bounding
     * box (left, top, hSide, vSide), the size of one hole (hSquare, vSquare), the two pointer
     * start points, the panel centre and the two score rectangles.
     */
    private static class PanelDims {
        int width, height;
        int hSide,vSide;
        int left, top;
        int hSquare,vSquare;
        Point startPlayer1, startPlayer2;
        Point panelCenter;
        Rect leftScore;
        Rect rightScore;

        PanelDims(int w, int h, boolean isLandscape) {
            this.width = w;
            this.height = h;
            if (!isLandscape) {
                // In portrait the board is limited to a 1.15 aspect ratio and centred. For
                // example, a 1000×1600 view gives vSide 1150, hSide 1000, top 225, left 0, vSquare
                // 287 and hSquare 240.
                this.vSide = Math.min(h, w * 115 / 100);
                this.hSide = Math.min(w, h * 115 / 100);
                this.top = (h - this.vSide) / 2;
                this.left = (w - this.hSide) / 2;
                this.vSquare = this.vSide /4;
                this.hSquare = this.hSide *24/100;
                this.panelCenter = new Point(w/2, h/2);
                this.startPlayer1 = new Point(panelCenter.x -this.hSquare *3/10, panelCenter.y);
                this.startPlayer2 = new Point(panelCenter.x + this.hSquare *3/10, panelCenter.y);

                this.leftScore = new Rect(
                        left + this.hSquare *12/10,
                        top + this.vSquare *11/10,
                        left + this.hSquare *19/10,
                        top + this.vSquare *29/10);
                this.rightScore = new Rect(
                        left + this.hSide * 51/100 +this.hSquare/10,
                        top + this.vSquare *11/10,
                        left + this.hSide * 51/100 +this.hSquare*8/10,
                        top + this.vSquare *29/10);
            } else {
                // In landscape the board fits in 56% of the height and 80% of the width, with a
                // side ratio of 3·1.15. top places it 14/44 of the way down the free vertical
                // space. rightScore sits left of the board and leftScore to its right.
                int ha= h*56/100;
                int la= w*80/100;
                this.vSide = Math.min(ha, la *115/300);
                this.hSide = Math.min(la, ha*3*115/100);
                this.top = (h -this.vSide) *14/ 44;
                this.left = (w -this.hSide) /2;
                this.vSquare=this.vSide /2;
                this.hSquare = this.hSide /6;
                this.panelCenter = new Point(this.left+ this.hSide/2, this.top + this.vSide/2);
                this.startPlayer1 = new Point(this.panelCenter.x + 5* this.hSquare /2, 0);
                this.startPlayer2 = new Point(this.panelCenter.x -  5*this.hSquare /2, (this.top + this.hSquare )*2);

                this.rightScore = new Rect(
                        this.left -this.hSquare*7/10 ,
                        this.top + this.vSquare/10,
                        this.left ,
                        this.top + this.vSquare*19/10);
                this.leftScore = new Rect(
                        this.left + this.hSide ,
                        this.top + this.vSquare/10,
                        this.left + this.hSide + this.hSquare*7/10,
                        this.top + this.vSquare*19/10);
            }
        }
    }

    /**
     * One animation frame. Each run advances counter, sets the radius and centre, redraws, then
     * posts the next frame 20 ms later, or runs r after the last frame. A hole-to-hole move takes
     * 10 frames at full radius. A move from the start point takes 25 frames and grows the radius;
     * a move to the start point takes 25 frames and shrinks it to 0.
     */
    private class OnGoing implements Runnable {
        private Runnable r;
        private int counter = 0;

        OnGoing(int cnt,Runnable r) {
            this.counter = cnt;
            this.r = r;
        }

        @Override
        public void run() {
            int max = 10;
            counter++;
            if (oldIndex < 0 || nextIndex < 0) {
                max = 25;
                if (oldIndex < 0) currentRadius = radius * counter / max;
                else currentRadius = radius * (max - counter) / max;
            } else
                currentRadius = radius;

            // delta runs from 1/max to 1, so the first frame is already a step past oldCenter and
            // the last frame lands exactly on nextCenter.
            float delta = ((float) counter) / max;
            currentCenter = new PointF(
                oldCenter.x * (1 - delta) + nextCenter.x * delta,
                oldCenter.y * (1 - delta) + nextCenter.y * delta);

            invalidate();
            if (counter < max) {
                _timer.postDelayed(new OnGoing(counter, r), 20);
            } else {
                r.run();
            }
        }
    }
}
