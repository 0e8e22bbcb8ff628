/*
 * Puts a full-screen overlay window on screen that asks for a new password or a 3x3 pattern,
 * checks the entry on OK, stores its kind and code in the default shared preferences, then removes
 * the window and stops itself. Callers start it through showCreate with the type in an extra. The
 * window stays up until a valid entry is saved, and a start while it is showing is ignored.
 * PatternView records the dots a drag touches, in order, and reports them as a string of digits.
 */
package com.pridanor.appslock.lock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/* Shows the screen that creates a new lock, over whatever is on screen, and saves the lock. */
public class LockService extends Service {

    public static final String PREF_LOCK_TYPE = "lock_type"; // "pass" or "pattern"
    public static final String PREF_LOCK_CODE = "lock_code"; // the password, or the pattern's dots in order

    /**
     * Both are set when the window is added; createView is non-null exactly while the window is on
     * screen.
     */
    private WindowManager windowManager;
    private View createView;

    /* type 1: create a password; type 2: create a pattern. */
    public static void showCreate(Context context, int type) {
        Intent intent = new Intent(context, LockService.class);
        intent.putExtra("type", type);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check skips a start that has no intent, and the createView check keeps a second
        // start from adding a second window; a missing type extra means a password.
        if (createView == null && intent != null) {
            showCreateView(intent.getIntExtra("type", 1));
        }
        return START_NOT_STICKY;
    }

    private void showCreateView(final int type) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.rgb(38, 50, 56));
        layout.setPadding(32, 32, 32, 32);

        TextView title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setText(type == 1 ? "Create a password" : "Draw a pattern");
        layout.addView(title);

        final EditText password = new EditText(this);
        // Both views are made for either type, but only the one added to the layout is read on OK.
        final PatternView pattern = new PatternView(this);
        if (type == 1) {
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            password.setTextColor(Color.WHITE);
            layout.addView(password);
        } else {
            layout.addView(pattern);
        }

        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pattern code has one digit per dot, so its length is the dot count: dots 0, 4,
                // 8, 5 give 0485.
                String code = type == 1 ? password.getText().toString() : pattern.getCode();
                if (type == 1 && code.length() == 0) {
                    Toast.makeText(LockService.this, "Enter a password", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A short pattern is also cleared so the next drag starts fresh.
                if (type == 2 && code.length() < 4) {
                    Toast.makeText(LockService.this, "Connect at least 4 dots", Toast.LENGTH_SHORT).show();
                    pattern.clear();
                    return;
                }
                // commit writes synchronously, so the new lock is stored before the window goes.
                PreferenceManager.getDefaultSharedPreferences(LockService.this).edit()
                        .putString(PREF_LOCK_TYPE, type == 1 ? "pass" : "pattern")
                        .putString(PREF_LOCK_CODE, code)
                        .commit();
                Toast.makeText(LockService.this, type == 1 ? "Password saved" : "Pattern saved", Toast.LENGTH_SHORT).show();
                windowManager.removeView(createView);
                createView = null;
                stopSelf();
            }
        });
        layout.addView(ok);

        // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26 on; flags 0 leaves the window
        // focusable so the password field can take keyboard input.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                0, PixelFormat.OPAQUE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        createView = layout;
        windowManager.addView(layout, params);
    }

    /* A 3x3 grid of dots; a drag joins the dots it passes, numbered 0 to 8 by rows. */
    static class PatternView extends View {

        private final ArrayList<Integer> dots = new ArrayList<Integer>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PatternView(Context context) {
            super(context);
            paint.setStrokeWidth(8);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int size = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(size, size);
        }

        private float centre(int index, int size) {
            // The middle of a cell along one side: index 1 over 300 pixels gives 1.5 * 300 / 3 =
            // 150.
            return (index + 0.5f) * size / 3f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < 9; i++) {
                paint.setColor(dots.contains(i) ? Color.rgb(67, 160, 71) : Color.rgb(176, 190, 197));
                // Dot i sits at column i % 3 and row i / 3, so dot 5 is column 2, row 1.
                canvas.drawCircle(centre(i % 3, getWidth()), centre(i / 3, getHeight()), getWidth() / 12f, paint);
            }
            paint.setColor(Color.rgb(67, 160, 71));
            for (int i = 1; i < dots.size(); i++) {
                int a = dots.get(i - 1), b = dots.get(i);
                canvas.drawLine(centre(a % 3, getWidth()), centre(a / 3, getHeight()),
                        centre(b % 3, getWidth()), centre(b / 3, getHeight()), paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A new touch starts a new pattern.
                dots.clear();
            }
            // The cell under the finger: x = 160 in a 300-wide view is column 1; the cast
            // truncates toward zero, so slightly negative positions land in cell 0 and are then
            // rejected by the distance test.
            int col = (int) (event.getX() * 3 / getWidth());
            int row = (int) (event.getY() * 3 / getHeight());
            if (col >= 0 && col < 3 && row >= 0 && row < 3) {
                // only the round around a dot counts, so that a drag may pass between dots
                float dx = event.getX() - centre(col, getWidth());
                float dy = event.getY() - centre(row, getHeight());
                // The hit radius is half a cell, 50 pixels in a 300-wide view, reaching the cell
                // edges only straight out from the centre.
                float radius = getWidth() / 6f;
                if (dx * dx + dy * dy < radius * radius && !dots.contains(row * 3 + col)) {
                    dots.add(row * 3 + col);
                    invalidate();
                }
            }
            // Returning true for every event, the down included, keeps the move events of the drag
            // coming to this view.
            return true;
        }

        void clear() {
            dots.clear();
            invalidate();
        }

        String getCode() {
            StringBuilder code = new StringBuilder();
            for (int dot : dots) {
                code.append(dot);
            }
            return code.toString();
        }
    }
}
