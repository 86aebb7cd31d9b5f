/*
 * Runs one networked chess game between two devices on a 64-entry board list indexed row*8+column,
 * with white starting on rows 0–1 and black on rows 6–7. The host plays white and moves first, and
 * the joining device plays black. A tap goes through makeMove, which selects a piece and fills the
 * shared validMoves set through the findValid*Moves searches. It then refuses moves that leave the
 * own king attacked, applies the move and sends it to the peer as a JSON message with an action
 * code. handleResponse applies the peer's messages to the same board, marks a check on the local
 * king, flips the turn label and then tests the local king for checkmate and stalemate, while the
 * label text itself serves as the turn flag.
 */
package com.draralix.mychess;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArraySet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.draralix.mychess.adapters.CollectPieceAdapter;
import com.draralix.mychess.adapters.PieceAdapter;
import com.draralix.mychess.model.Piece;
import com.draralix.mychess.model.PieceColor;
import com.draralix.mychess.model.PieceType;
import com.draralix.mychess.network.ClientDataManager;
import com.draralix.mychess.network.ServerDataManager;
import com.draralix.mychess.util.Log;
import com.draralix.mychess.util.PreferenceHelper;
import com.draralix.mychess.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the whole game: board, selection, castling rights, captured lists and
 * connection live in its fields (three of them static), and the grid adapters are notified after
 * each board change so the views redraw.
 */
@TargetApi(23)
public class GamePlayScreen extends Activity {
    /**
     * White pieces lost so far, in capture order; shown by collectPieceAdapterW, whose side of the
     * screen depends on the role chosen in initializeGameScreen.
     */
    private ArrayList<Piece> collectPieceW;
    /**
     * Black pieces lost so far, shown by collectPieceAdapterB on the side opposite the white list.
     */
    private ArrayList<Piece> collectPieceB;
    /**
     * Adapter over pieceList; after any change to the board it must be notified, or the grid keeps
     * drawing the old squares and highlighters.
     */
    private PieceAdapter adapter;
    /**
     * Turn label whose text is also the turn flag: taps act only while it reads MOVE, and
     * updateGameStatus flips it between MOVE and WAIT after each completed move.
     */
    TextView gameStatus;
    String serverAddr;
    /**
     * Looked up in setupBoard, so it is null until initializeGameScreen has run; onCreate
     * therefore attaches the tap listener only after that call.
     */
    GridView gvChessBoard;
    private CollectPieceAdapter collectPieceAdapterW;
    private CollectPieceAdapter collectPieceAdapterB;
    private ClientDataManager clientDataManager;
    private ServerDataManager serverDataManager;
    /**
     * Square of the selected piece, -1 when nothing is selected. The move handlers in
     * handleResponse declare locals with the same name, so they reset this field through the class
     * name.
     */
    public  static int sourcePosition = -1;
    /**
     * Chosen destination, -1 until a square from validMoves is tapped while a source is selected.
     */
    public  static int targetPosition = -1;
    /**
     * Square whose piece the current move removes; it differs from the target only for en passant,
     * where it is the passed pawn's square.
     */
    public  static int capturePosition = -1;
    /**
     * Compared, after trimming, with the label text to decide whether the local player may move.
     */
    final String MOVE = "Your Move";
    final String WAIT = "Wait ";
    /**
     * Game-over overlay that showCheckMateDialog adds to fl_content; a tap on it or
     * initializeGameScreen removes it again.
     */
    private View mGameEndedView;


    /**
     * Scratch move set shared by every search: findValidMoves clears and refills it, makeMove
     * keeps the current selection's moves in it, and the check tests save and restore it around
     * their own searches.
     */
    private Set<Integer> validMoves = new ArraySet<>();
    /**
     * Target square of the latest move, local or received. The next tap clears its moved
     * highlighter, and together with lastMoveSourcePos it makes an opponent pawn eligible for en
     * passant.
     */
    private int lastMovePos = -1;
    /** Source of the last plain move received; with lastMovePos it shows a pawn's double step. */
    private int lastMoveSourcePos = -1;
    /**
     * King square that last got the check highlighter; it is cleared before each received move is
     * tested again.
     */
    private int checkedKingPos = -1;
    /**
     * Landing square of a pawn waiting for promotion, set by isPawnPromotionMove and read by the
     * promotion dialog's buttons.
     */
    private int replacePawnPos = -1;
    /**
     * Square the selected pawn may reach by en passant, -1 when none; findValidPawnMoves sets it
     * and isEnpassantMove and isKingInCheckAfter read it.
     */
    private int enPassantPos =-1;
    private PreferenceHelper preferenceHelper;
    String yourName;
    String opponentName ;
    /**
     * Taken from the intent; an iOS peer forces the host role in onCreate and a fixed host address
     * in initSocketConnection.
     */
    private boolean isIos = false;
    /**
     * The host keeps playerColor white and gets the first move; the joiner switches to black in
     * initializeGameScreen.
     */
    private boolean isServer;
    /**
     * True while the game-over overlay is attached, so initializeGameScreen knows it has to remove
     * it.
     */
    private boolean isDialogShowing;
    /**
     * Color the local player moves; the host keeps this white default.
     */
    PieceColor playerColor = PieceColor.WHITE;
    /**
     * Cleared when the rook on corner 7 or 63 or the king moves. Castling on this side moves the
     * king from 3/59 to 5/61.
     */
    private boolean queenSideCastlingAllowed = true;
    /**
     * Cleared when the rook on corner 0 or 56 or the king moves. Castling on this side moves the
     * king from 3/59 to 1/57.
     */
    private boolean kingSideCastlingAllowed = true;
    /**
     * Set when the connection reports "ready"; until then taps are refused and new-game and quit
     * messages are not sent.
     */
    private boolean isGameReady = false;
    /**
     * 0 while playing, then 1 for a win, 2 for a draw reported by the peer, 3 for a loss and 4 for
     * a stalemate found here; any value above 0 turns taps into a game-over notice.
     */
    private int gameResult = 0;
    public static String TAG = "GamePlayScreen";
    /**
     * Always 64 entries, with a blank Piece for every empty square, so any index 0–63 can be read
     * without a null test.
     */
    private List<Piece> pieceList;
    private InterstitialAd mInterstitialAd;
    private AdView mAdMobAdView;


    /**
     * Order matters here: the role flags are read before the connection and board are built, and
     * the board grid exists only after initializeGameScreen, so the tap listener is attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_play_screen);
        Util.init(getApplicationContext());

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        mAdMobAdView = findViewById(R.id.adView);

        AdRequest adRequestTop = new AdRequest.Builder().build();

        mAdMobAdView.loadAd(adRequestTop);

        //for full screen advertisement
        mInterstitialAd = new InterstitialAd(GamePlayScreen.this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        if (mInterstitialAd.isLoaded()) {
            Log.i("Interstitial Ad");
            mInterstitialAd.show();
        }

        // A missing extra defaults to false, which makes this device the joiner playing black.
        isServer = getIntent().getBooleanExtra("isServer",false);
        isIos = getIntent().getBooleanExtra("isIos",false);

        gameStatus = findViewById(R.id.game_status);

        preferenceHelper = new PreferenceHelper(GamePlayScreen.this);
        yourName = preferenceHelper.getPlayerName();
        opponentName = "";
        // An iOS peer always connects to this device, so the host role is forced even when the
        // intent said otherwise.
        if(isIos){
            isServer = true;
            opponentName = "iOS Player";
        }
        Log.d(TAG,"After isServer : "+isServer);
        // From here on every string the peer sends is passed to handleResponse.
        initSocketConnection(isServer);
        initializeGameScreen();
        gvChessBoard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                Log.i("Piece tapped! : " + position);
                // Nothing can be sent before the peer has connected, so taps are refused; once
                // ready, only a label reading MOVE lets a tap reach makeMove.
                if(!isGameReady){
                    Toast.makeText(getApplicationContext(), "Please wait, game is not ready", Toast.LENGTH_SHORT).show();
                    return;
                }
                //if game is not stale mate or check mate & allow user to perform a move
                if (gameStatus.getText().toString().trim().equals(MOVE.trim())) {
                    //chess piece is self position.
                    if (isNotSelfPiece(position)) {
                        // Reached only for an opponent's piece while nothing is selected; with a
                        // selection, an opponent square may be a capture target and is passed to
                        // makeMove instead.
                        Toast.makeText(getApplicationContext(), "Selected piece is not your",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        //make move
                        makeMove(position);
                    }
                } else {
                    //opponent move.
                    if (gameResult > 0) {
                        // gameResult is above 0 once any win, loss or draw has been recorded.
                        Toast.makeText(getApplicationContext(), "GAME OVER",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please wait for your move",
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }
    /**
     * Handles one tap as a small state machine over sourcePosition and targetPosition: the
     * selected piece deselects, another own piece reselects, an own piece with nothing selected is
     * selected with its moves highlighted, and a highlighted square becomes the target. Once both
     * ends are set and the target is in validMoves, the move is tried for self-check, applied,
     * sent to the peer and the turn label flipped. Every path returns false.
     */
    private boolean makeMove(int x) {

        // Clears the moved highlighter that the previous move left on its target square.
        if(lastMovePos!=-1)
            pieceList.get(lastMovePos).setHighlighter(0);

        //case of deselecting piece...
        if(sourcePosition == x){
            // Tapping the selected piece again drops the whole selection and the highlights of its
            // moves.
            Log.i("Deselecting piece.. " + x);
            pieceList.get(sourcePosition).setHighlighter(0);

            sourcePosition= -1;
            targetPosition= -1;
            capturePosition = -1;
            enPassantPos =-1;
            for(Integer move : validMoves){
                pieceList.get(move).setHighlighter(0);
            }
            adapter.notifyDataSetChanged();
            return false;
        }

        // case of switching source ....
        // this case could also be verified by isValidSource ... Further consolidation can be done.
        if(shouldSwitchSource(x)){
            for (Integer move : validMoves){
                pieceList.get(move).setHighlighter(0);
            }
            // reset the previous selection...
            pieceList.get(sourcePosition).setHighlighter(0);

            //start the fresh state in order to avoid conflicting selection
            sourcePosition = -1;
            targetPosition = -1;
            capturePosition = -1;

            // The recursive call does its own notify, and returning here keeps this tap from also
            // being read as a target.
            makeMove(x);
            return false;
        }

        //case of valid selection of source
        if (isValidSource(x)) {
            targetPosition = -1;
            capturePosition = -1;
            enPassantPos=-1;
            findValidMoves(x);
            // sourcePosition is set only when the piece has at least one move, so tapping a
            // blocked piece leaves nothing selected and nothing highlighted.
            if(!validMoves.isEmpty())
                sourcePosition = x;

            // Runs only for a non-empty set, which is why sourcePosition is known to be set inside
            // the loop.
            for(Integer move : validMoves){
                pieceList.get(sourcePosition).setHighlighter(R.drawable.selected_piece);
                pieceList.get(move).setHighlighter(R.drawable.highlight_item);
            }
        }
        else
            //case of valid selection of target
            //there must an already selected and valid source
            if(isValidTarget(x)){
                targetPosition = x;
            }

        // The move is applied only when both ends are chosen and the target is one of the source's
        // moves.
        if(sourcePosition!=-1 && targetPosition!=-1 && validMoves.contains(targetPosition)) {
            // the moving piece, tried on the board before the move stands

            Piece sourcePiece = pieceList.get(sourcePosition);
            PieceColor pieceColor = sourcePiece.getColor();

            // check whether the own king is left in check
            int kingPos = isKingInCheckAfter(sourcePosition, targetPosition, pieceColor);

            // isKingInCheckAfter tried the move and restored the board; a result of 0 or more is
            // the square of a piece that would still attack the own king.
            if(kingPos > -1){
                Toast.makeText(getApplicationContext(),  getResources().getString(R.string.save_your_king),
                        Toast.LENGTH_SHORT).show();
                // Only the target is dropped: the source stays selected with its highlighted
                // moves, so another target can be tapped.
                targetPosition = -1;
                return false;
            }
            // Cleared only once the move stands: isKingInCheck restores the selection's moves, so
            // a refused move keeps them, highlighted, for another target.
            for(Integer move : validMoves){
                Piece movePiece = pieceList.get(move);
                if(movePiece.getType() != PieceType.KING)
                    movePiece.setHighlighter(0);
            }
            validMoves.clear();
            // moving a rook from its corner disables castling on that side, a king move on both
            if (sourcePosition == 63 || sourcePosition == 7) {
                // Corners 63 and 7 clear queenSideCastlingAllowed and corners 0 and 56 clear
                // kingSideCastlingAllowed; the flags are not kept per color, so either player's
                // rook leaving one of those corners clears them.
                queenSideCastlingAllowed = false;
            }
            else if (sourcePosition == 0 || sourcePosition == 56){
                kingSideCastlingAllowed=false;
            }
            else if (sourcePiece.getType() == PieceType.KING) {
                queenSideCastlingAllowed = false;
                kingSideCastlingAllowed = false;
            }
            // Must run while the king still stands on the source, because performCastling checks
            // for a king there. A king going 3→1 has its rook moved 0→2 here, and that rook move
            // is sent with code 101 ahead of the king's own message.
            performCastling(sourcePosition ,targetPosition);

            // Also read before the move, since it tests the piece still on the source; when it
            // returns true the piece dialog is already open and will send the move itself.
            Boolean isPawnPromotion = isPawnPromotionMove(sourcePosition ,targetPosition);

            // True only when the pawn targets the en passant square stored by the search that
            // selected it.
            if (isEnpassantMove(sourcePosition,targetPosition)) {
                int step = 1;
                if(playerColor == PieceColor.WHITE) {
                    step = 1;
                } else {
                    step = -1;
                }
                Log.i("stepppppppp"+step);
                Log.d("Valid En Passant move: "+ sourcePosition +" : " +targetPosition);
                Log.e("enpassPos"+enPassantPos + "cal"+ (enPassantPos-8*step));
                // Example for white: a black pawn that just went 51→35 next to a white pawn on 36
                // gives enPassantPos 43, and 43 − 8 = 35 is the pawn removed.
                capturePosition = enPassantPos - (8*step);
                performCapture(sourcePosition ,targetPosition,capturePosition);
                // Code 100 tells the peer to remove the passed pawn too; the peer derives that
                // square from the target alone.
                sendMoveUpdate(sourcePosition ,targetPosition, 100);
                sourcePosition = -1;
                targetPosition = -1;
                capturePosition = -1;
                enPassantPos = -1;
                adapter.notifyDataSetChanged();
                updateGameStatus();

            } else {
                // Stored so the next tap clears this square's highlighter; en passant also needs
                // lastMoveSourcePos, which only received plain moves set.
                lastMovePos = targetPosition;
                // An ordinary move captures on its own target square when something stands there.
                performCapture(sourcePosition, targetPosition, targetPosition);

                if(kingSideCastlingAllowed ){
                    Log.i("kingSideCastlingAllowed______" + kingSideCastlingAllowed);
                    performCastling(sourcePosition ,targetPosition);
                }
                // A promotion is sent later by the dialog, with the chosen piece's action code in
                // place of 0.
                if(!isPawnPromotion)
                    sendMoveUpdate(sourcePosition, targetPosition, 0);

                sourcePosition = -1;
                targetPosition = -1;
                capturePosition = -1;
                enPassantPos =-1;

                adapter.notifyDataSetChanged();
                updateGameStatus();

            }

        }
        adapter.notifyDataSetChanged();
        return false;
    }

    /**
     * A target is accepted only while none is chosen and only from the selected piece's move set.
     */
    private boolean isValidTarget(int x) {
        return targetPosition == -1 && validMoves.contains(x);
    }

    /**
     * Applies only with nothing selected; an own piece tapped during a selection goes through
     * shouldSwitchSource instead.
     */
    private boolean isValidSource(int x) {
        return sourcePosition == -1 && pieceList.get(x).getType() != PieceType.BLANK
                && pieceList.get(x).getColor() == playerColor;
    }


    /**
     * Moves the piece on source to target and empties capturePosition, adding any non-blank piece
     * found there to its color's captured list. Plain moves pass the target as capture square, en
     * passant passes the passed pawn's square, and castling passes the rook's empty landing square
     * so the rook simply moves.
     */
    private void performCapture(int source,int target ,int capturePosition) {
        Log.i("Capturing: " + source + " : " + target + " : " + capturePosition);
        Piece sourcePiece = pieceList.get(source);
        Piece capturePiece = pieceList.get(capturePosition);
        Piece targetPiece = pieceList.get(target);
        Log.i("source"+sourcePiece);
        Log.i("capture"+capturePiece);
        Log.i("target"+targetPiece);
        if (capturePiece.getType() != PieceType.BLANK) {
            Log.d("CAPTURE PIECE NOT BLANK!!");
            if (capturePiece.getColor() == PieceColor.WHITE) {
                Log.i("capture white");
                collectPieceW.add(capturePiece);
                Log.i("white"+collectPieceW);
                collectPieceAdapterW.notifyDataSetChanged();
            } else {
                Log.i("capture black");
                collectPieceB.add(capturePiece);
                Log.i("black"+collectPieceB);

                collectPieceAdapterB.notifyDataSetChanged();
            }
        }
        // The capture square is emptied before the target is written, so when both are the same
        // square the moving piece is not erased. New blank pieces replace the old objects, so the
        // Piece kept in the captured list is left unchanged.
        pieceList.set(capturePosition, new Piece(PieceType.BLANK, PieceColor.BLANK));
        pieceList.get(capturePosition).setHighlighter(0);
        pieceList.set(source, new Piece(PieceType.BLANK, PieceColor.BLANK));
        pieceList.set(target, sourcePiece);
        pieceList.get(source).setHighlighter(0);
        pieceList.get(target).setHighlighter(0);
        Log.i("captureeeee");
    }

    /**
     * Asks for confirmation and, if the game is ready, sends code 1; the board is reset only when
     * the peer answers with code 2, which handleResponse handles.
     */
    public  void newGame(View view){
        mInterstitialAd = new InterstitialAd(GamePlayScreen.this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        if (mInterstitialAd.isLoaded()) {
            Log.i("Interstitial Ad");
            mInterstitialAd.show();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm");
        builder.setMessage("Are you sure you want to start a new game?");
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if(isGameReady) {
                    Log.d(TAG, "New Game");
                    // from and to carry no meaning for code 1; the peer answers 2 to accept or 3
                    // to deny.
                    sendMoveUpdate(0, 0, 1);
                }
                else {
                    Toast.makeText(getApplicationContext(), "Please wait, game is not ready", Toast.LENGTH_SHORT).show();
                }

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Quit button handler; the actual leaving goes through the confirmation in
     * quitGameAndCloseConnection.
     */
    public void quitGame(View view) {
        //for full screen advertisement
        mInterstitialAd = new InterstitialAd(GamePlayScreen.this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        if (mInterstitialAd.isLoaded()) {
            Log.i("Interstitial Ad");
            mInterstitialAd.show();
        }


        // The same quit path serves the Back key and the Quit button of the game-over overlay.
        quitGameAndCloseConnection();
    }


    /**
     * Resets the board, captured lists, result and castling rights, and wires the two side grids
     * by role. Runs at start and whenever a new game is accepted on either side. The host's grid
     * is rotated 180°, so white, on indices 0–15, appears at the bottom for the host, while the
     * joiner's black pieces on 48–63 already sit at the bottom of an unrotated grid.
     */
    private void initializeGameScreen() {
        if(isDialogShowing) {
            ((FrameLayout)findViewById(R.id.fl_content)).removeView(mGameEndedView);
            isDialogShowing = false;
        }
        // New list objects, because setupBoard and the adapters below are handed these instances.
        pieceList = new ArrayList<Piece>(64);
        collectPieceB = new ArrayList<Piece>();
        collectPieceW = new ArrayList<Piece>();
        setupBoard();
        // A new game starts without a result and with both castling rights restored.
        gameResult=0;
        queenSideCastlingAllowed = true;
        kingSideCastlingAllowed = true;

        GridView gvLeft = findViewById(R.id.gridview_left);
        gvLeft.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        GridView gvRight = findViewById(R.id.gridview_right);
        gvRight.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // Host: the left grid shows black pieces lost, that is white's captures, and the right
        // grid white pieces lost; the joiner's layout is the mirror of this.
        if(isServer) {
            gvChessBoard.setRotation(180);
            Log.i("server collectPieceB" + collectPieceB);
            collectPieceAdapterB = new CollectPieceAdapter(this, collectPieceB);
            gvLeft.setAdapter(collectPieceAdapterB);
            Log.i("server collectPieceAdapterB" + collectPieceAdapterB);
            collectPieceAdapterW = new CollectPieceAdapter(this, collectPieceW);
            Log.i(" server collectPieceAdapterW" + collectPieceAdapterW);

            gvRight.setAdapter(collectPieceAdapterW);

        } else {
            playerColor  = PieceColor.BLACK;
            collectPieceAdapterW = new CollectPieceAdapter(this, collectPieceW);
            gvLeft.setAdapter(collectPieceAdapterW);
            Log.i("collectPieceAdapterW" + collectPieceAdapterW);
            collectPieceAdapterB = new CollectPieceAdapter(this, collectPieceB);
            gvRight.setAdapter(collectPieceAdapterB);
            Log.i("collectPieceAdapterB" + collectPieceAdapterB);

        }
        // Before the peer connects, the "ready" message sets the label instead; on a rematch the
        // host again gets the first move.
        if(isGameReady) {
            if(isServer) {
                gameStatus.setText(MOVE);
                gameStatus.setBackground(getResources().getDrawable(R.drawable.shape_play));
            }
            else{
                gameStatus.setText(WAIT);
                gameStatus.setBackground(getResources().getDrawable(R.drawable.shape_wait));
            }
        }

    }

    /**
     * Fills 64 blanks, then places the pieces: rooks on 0, 7, 56, 63; knights on 1, 6, 57, 62;
     * bishops on 2, 5, 58, 61; kings on 3 and 59; queens on 4 and 60; white pawns on 8–15 and
     * black pawns on 48–55. It ends by building a new adapter and attaching it to the grid.
     */
    private void setupBoard() {

        // All 64 entries must exist first, because List.set only replaces and would throw on a
        // missing index.
        for (int i = 0; i < 64; i++) {
                pieceList.add(new Piece(PieceType.BLANK, PieceColor.BLANK));
        }
        // Indexes 0–4 each place their own square plus the mirrored white square and the black
        // squares 56 higher; the two range tests below place the pawn rows.
        for (int i = 0; i < 64; i++) {
        if (i == 0) {
             //   for rook
                pieceList.set(i,new Piece(PieceType.ROOKS,PieceColor.WHITE));
                pieceList.set(7,new Piece(PieceType.ROOKS,PieceColor.WHITE));
                pieceList.set(i + 56,new Piece(PieceType.ROOKS,PieceColor.BLACK));
                pieceList.set(63, new Piece(PieceType.ROOKS,PieceColor.BLACK));

            }
            else if (i == 1) {
                pieceList.set(i,new Piece(PieceType.KNIGHTS,PieceColor.WHITE));
                pieceList.set(6, new Piece(PieceType.KNIGHTS,PieceColor.WHITE));
                pieceList.set(i + 56,new Piece(PieceType.KNIGHTS,PieceColor.BLACK));
                pieceList.set(62,new Piece(PieceType.KNIGHTS,PieceColor.BLACK));

            }
            else if (i == 2) {
                pieceList.set(i,new Piece(PieceType.BISHOPS,PieceColor.WHITE));
                pieceList.set(5, new Piece(PieceType.BISHOPS,PieceColor.WHITE));
                pieceList.set(i + 56,new Piece(PieceType.BISHOPS,PieceColor.BLACK));
                pieceList.set(61, new Piece(PieceType.BISHOPS,PieceColor.BLACK));

            }
            else if (i == 3) {
                pieceList.set(i, new Piece(PieceType.KING,PieceColor.WHITE));
                pieceList.set(i + 56,new Piece(PieceType.KING,PieceColor.BLACK));

            } else if (i == 4) {
                pieceList.set(i , new Piece(PieceType.QUEEN,PieceColor.WHITE));
                pieceList.set(i + 56, new Piece(PieceType.QUEEN,PieceColor.BLACK));

            }
            if(i > 7 && i <16){
                pieceList.set(i, new Piece(PieceType.PAWN,PieceColor.WHITE));
            }
            if(i > 47 && i <56){
                pieceList.set(i, new Piece(PieceType.PAWN,PieceColor.BLACK));
            }

        }

         gvChessBoard = findViewById(R.id.gridview);
         adapter = new PieceAdapter(this, pieceList,isServer);
        gvChessBoard.setAdapter(adapter);
    }

    /**
     * Tests against the local player's color, so it only serves local moves: white promotes on
     * 56–63 and black on 0–7. It must be called before the pawn moves, since it reads the piece on
     * from. Example: a white pawn going 52→60 returns true, sets replacePawnPos to 60 and opens
     * the dialog.
     */
    private Boolean isPawnPromotionMove(int from,int to) {
        replacePawnPos = -1;
        int promotionPathStart = 0;
        int promotionPathEnd = 7;
        Piece pc =  pieceList.get(from);
        if (playerColor == PieceColor.WHITE){
             promotionPathStart = 56;
             promotionPathEnd = 63;
        }
        Boolean isPromotionPending = false;
        if(to >= promotionPathStart && to <= promotionPathEnd && pc.getType() == PieceType.PAWN) {
            isPromotionPending = true;
            replacePawnPos = to;
            showPromotionDialog(from);
        }

        return isPromotionPending;
    }

    /**
     * Returns the square of the first king of that color, or -1 if that color has none.
     */
    private int locateTheKing(PieceColor pieceColor) {
        for (Piece p : pieceList){
            if(p.getColor() == pieceColor && p.getType() == PieceType.KING){
                return pieceList.indexOf(p);
            }
        }
        return -1;
    }

    /**
     * Returns the square of the first piece whose move set contains the king of kingColor, or -1
     * if none does. validMoves and enPassantPos are saved and restored, so callers keep their
     * selection.
     */
    private int isKingInCheck(PieceColor kingColor) {
        // Saved because each findValidMoves call below clears validMoves and may set enPassantPos.
        Set<Integer> allValidMoves = new ArraySet<>();
        allValidMoves.addAll(validMoves);
        int selectedEnPassantPos = enPassantPos;
        ArrayList<Integer> opponentPos = new ArrayList<>();
        int kingPosition = -1;
        int checkPos = -1;
        // Every non-king square counts as a possible attacker, blanks and own pieces included:
        // blanks yield no moves, and an own piece's move set never contains an own-colored square.
        // Kings are skipped; a king's search calls back into this method through
        // isKingInCheckAfter, so including kings would recurse without end.
        for (int i = 0; i < 64; i++) {
            Piece p = pieceList.get(i);
            if (p.getType() == PieceType.KING) {
                if (p.getColor() == kingColor) {
                    kingPosition = i;
                }
            } else {
                opponentPos.add(i);
            }
        }

        for(Integer opponent : opponentPos){
            findValidMoves(opponent);
            // When the color has no king, kingPosition stays -1, which no move set contains, so -1
            // is returned.
            if(validMoves.contains(kingPosition)){
                Log.e("KING " + kingColor + " " + kingPosition + " IN CHECK " +
                        "=>" + opponent);
                checkPos = opponent;
                break;
            }

        }
        // Puts back the caller's move set and en passant square, as the search above overwrote
        // both.
        validMoves.clear();
        validMoves.addAll(allValidMoves);
        enPassantPos = selectedEnPassantPos;
        return checkPos;
    }


    // ------------------- Socket communication things here --------------------------

    public void initSocketConnection(Boolean isServer) {
        // The host starts a ServerDataManager and the joiner a ClientDataManager aimed at the
        // peer's address; both pass every received string to handleResponse. Only the manager for
        // this role is created, so sendMoveUpdate and closeConnection choose it by the same
        // isServer flag.
        try {
            Log.d(TAG,"inialization");
            if (isServer) {
                Log.d(TAG,"server");
                serverDataManager = (ServerDataManager) new ServerDataManager(GamePlayScreen.this,
                        new ServerDataManager.DataReceivedListener() {
                            @Override
                            public void onDataReceived(String data) {
                                handleResponse(data);
                            }
                        }).execute();

            } else {
                Log.d(TAG,"client");
                // With an iOS peer a fixed host address is used in place of the intent extra.
                if (!isIos)
                serverAddr = getIntent().getStringExtra("serverAddress");
                else
                    serverAddr = "192.168.43.1";

                Log.d(TAG,serverAddr);
                clientDataManager = (ClientDataManager) new ClientDataManager(GamePlayScreen.this,
                        serverAddr,
                        new ClientDataManager.DataReceivedListener() {
                            @Override
                            public void onDataReceived(String data) {
                                handleResponse(data);
                            }
                        }).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every message is one JSON object with from, to and action. Action codes used here: 0 plain
     * move, 100 en passant, 101 castling rook, the promotion codes, 1 new-game request, 2 accept,
     * 3 deny, 401 quit, 601 sender was mated, 602 stalemate.
     */
    public void sendMoveUpdate(Object source,Object target,Object actionCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from",source);
            jsonObject.put("to",target);
            jsonObject.put("action",actionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Sending update : " + jsonObject.toString());
        // Sent through the one manager this role created in initSocketConnection.
        if (isServer) {
            serverDataManager.sendData(jsonObject.toString());
        } else {
            clientDataManager.sendData(jsonObject.toString());
        }
    }

    /**
     * Applies one message from the peer. Move codes rewrite the Piece objects in place, record the
     * last move, mark a check on the local king and flip the turn; control codes drive the
     * new-game, quit and result dialogs. Unless a branch returns early, it then tests the local
     * king for checkmate and then stalemate, and reports the result to the peer with 601 or 602.
     */
    public void handleResponse(String response) {
        if (response != null) {
            String data = response.trim();
            String source = "";
            String target = "";
            String gameReady = "";
            int actionCode = -1;
            try {
                // The ready notice is found by substring and is not parsed as JSON.
                if (data.contains("ready")) {
                    gameReady = data;
                }
                // Only text holding all three keys is parsed; on a parse error the fields keep
                // their defaults, so actionCode stays -1 and no move branch matches.
                if (data.contains("to") && data.contains("from") && data.contains("action")){

                    JSONObject jsonObject = new JSONObject(data);
                    Log.i("json___"+jsonObject);
                    source = jsonObject.getString("from");
                    target = jsonObject.getString("to");
                    actionCode = jsonObject.getInt("action");
                }
            } catch (JSONException e) {
                Log.d(TAG,"exception : "+e);
                e.printStackTrace();
            }

            Log.d(TAG,"data:" + gameReady + "  from: " + source + " TO: " + target + " " +
                    "action code : " + actionCode);

            // Move codes carry board squares that index pieceList, so a message with a missing or
            // out-of-range square is dropped; for code 100 the derived capture square is checked
            // further down.
            if ((actionCode == 0 || actionCode == 100 || actionCode == 101
                    || (actionCode >= 502 && actionCode <= 505))
                    && (!isBoardPosition(source) || !isBoardPosition(target))) {
                Log.d(TAG, "Ignoring move outside the board: " + source + " -> " + target);
                return;
            }

            // moved piece from "from" position to "to" position ..
            if (actionCode == 0) {
                // These locals hide the static selection fields of the same names.
                int sourcePosition = Integer.parseInt(source);
                int targetPosition = Integer.parseInt(target);
                Log.i("sourcePosition___"+sourcePosition);
                Log.i("targetPosition___"+targetPosition);
                lastMovePos = targetPosition;
                // Set only for plain moves: a black pawn going 51→35 leaves lastMovePos 35 and
                // lastMoveSourcePos 51, which lets a white pawn on 34 or 36 capture it en passant
                // on the next turn.
                lastMoveSourcePos = sourcePosition;
                Piece destinationPiece = pieceList.get(targetPosition);
                Piece sourcePiece = pieceList.get(sourcePosition);
                // A copy, because destinationPiece is the very object turned into the mover below;
                // without the copy the captured list would show the moving piece.
                Piece capturedPiece = new Piece(destinationPiece);

                if (capturedPiece.getType() != PieceType.BLANK) {
                    if (capturedPiece.getColor() == PieceColor.WHITE) {
                        collectPieceW.add(capturedPiece);
                        Log.i("collectPieceW_____________"+collectPieceW);
                        collectPieceAdapterW.notifyDataSetChanged();
                    } else {
                        collectPieceB.add(capturedPiece);
                        Log.i("collectPieceB___________"+collectPieceB);
                        collectPieceAdapterB.notifyDataSetChanged();
                    }
                }
                // The move rewrites the two existing Piece objects, so the set calls below store
                // the same objects back.
                destinationPiece.setHighlighter(R.drawable.moved_highlighter);
                destinationPiece.setType(sourcePiece.getType());
                destinationPiece.setColor(sourcePiece.getColor());
                sourcePiece.setType(PieceType.BLANK);
                sourcePiece.setColor(PieceColor.BLANK);
                pieceList.set(sourcePosition, sourcePiece);
                pieceList.set(targetPosition, destinationPiece);

                // The peer's move can only put the local player's king in check.
                PieceColor colorKing = playerColor;

                performCastling(sourcePosition ,targetPosition);

                // Removes the previous check marker before the king is tested again.
                if(checkedKingPos != -1) {
                    pieceList.get(checkedKingPos).setHighlighter(0);
                }

                // mark the king in check if any
                GamePlayScreen.sourcePosition = -1;
                // The opponent's move ends any local selection and en passant option, so they are
                // reset before the check test.
                GamePlayScreen.targetPosition = -1;
                capturePosition = -1;
                enPassantPos =-1;
                validMoves.clear();
                // Only the local king can be put in check by the peer's move; if it is, its square
                // gets the check highlighter.
                int kingPos = isKingInCheck(colorKing);
                if(kingPos > -1) {
                    checkedKingPos = locateTheKing(colorKing);
                    pieceList.get(checkedKingPos).setHighlighter(R.drawable.check);
                }

                adapter.notifyDataSetChanged();
                // A received complete move hands the turn to the local player.
                updateGameStatus();

            } else if (actionCode == 100) {
                Log.d("Syncing EnPassant capture");

                Log.i("actioncode__"+actionCode);
                int sourcePosition = Integer.parseInt(source);
                int targetPosition = Integer.parseInt(target);
                Log.i("sourcePosition___"+sourcePosition);
                Log.i("targetPosition___"+targetPosition);
                // Direction of the mover, the opposite of the local player: a white mover, seen by
                // a black local player, has step 1.
                int step=1;
                if(playerColor!=PieceColor.BLACK){
                    step=-1;
                }
                else {
                    step=1;
                }
                // Example: local black, a white pawn going 36→43 gives 43 − 8 = 35, the black pawn
                // that was passed.
                capturePosition = targetPosition - 8*step ;
                Log.i("capturePosition___"+capturePosition);
                // The derived square is not covered by the earlier check on from and to, so it is
                // range-checked here.
                if (capturePosition < 0 || capturePosition > 63) {
                    Log.d(TAG, "Ignoring capture outside the board: " + capturePosition);
                    capturePosition = -1;
                    return;
                }
                lastMovePos = targetPosition;
                Piece destinationPiece = pieceList.get(targetPosition);
                Piece sourcePiece = pieceList.get(sourcePosition);
                Piece capturePiece = pieceList.get(capturePosition);
                // Copied for the captured list, because capturePiece itself is turned blank below.
                Piece capturedPiece = new Piece(capturePiece);

                if (capturedPiece.getType() != PieceType.BLANK) {
                    if (capturedPiece.getColor() == PieceColor.WHITE) {
                        collectPieceW.add(capturedPiece);
                        Log.i("_____collectPieceW____"+collectPieceW);
                        collectPieceAdapterW.notifyDataSetChanged();


                    } else {
                        collectPieceB.add(capturedPiece);
                        Log.i("_____collectPieceB____"+collectPieceB);
                        collectPieceAdapterB.notifyDataSetChanged();

                    }
                }
                destinationPiece.setHighlighter(R.drawable.moved_highlighter);
                destinationPiece.setType(sourcePiece.getType());
                destinationPiece.setColor(sourcePiece.getColor());
                sourcePiece.setType(PieceType.BLANK);
                sourcePiece.setColor(PieceColor.BLANK);

                // Unlike a plain move, the passed pawn's square is emptied as well.
                capturePiece.setType(PieceType.BLANK);
                capturePiece.setColor(PieceColor.BLANK);

                pieceList.set(sourcePosition, sourcePiece);
                pieceList.set(targetPosition, destinationPiece);
                pieceList.set(capturePosition, capturePiece);

                PieceColor colorKing = playerColor;

                performCastling(sourcePosition ,targetPosition);

                if(checkedKingPos != -1) {
                    pieceList.get(checkedKingPos).setHighlighter(0);
                }

                // mark the king in check if any
                GamePlayScreen.sourcePosition = -1;
                GamePlayScreen.targetPosition = -1;
                capturePosition = -1;
                enPassantPos =-1;
                validMoves.clear();
                int kingPos = isKingInCheck(colorKing);
                if(kingPos > -1) {
                    checkedKingPos = locateTheKing(colorKing);
                    pieceList.get(checkedKingPos).setHighlighter(R.drawable.check);
                }

                adapter.notifyDataSetChanged();
                updateGameStatus();

            }
            else if (actionCode == 101) {

                // Rook part of the peer's castling, sent before its king move; the turn is not
                // flipped here because the king's code 0 message that follows flips it.
                int sourcePosition = Integer.parseInt(source);
                int targetPosition = Integer.parseInt(target);

                Log.i("sourcePosition___"+sourcePosition);
                Log.i("targetPosition___"+targetPosition);
                lastMovePos = targetPosition;
                Piece destinationPiece = pieceList.get(targetPosition);
                Piece sourcePiece = pieceList.get(sourcePosition);
                Piece capturedPiece = new Piece(destinationPiece);

                if (capturedPiece.getType() != PieceType.BLANK) {
                    if (capturedPiece.getColor() == PieceColor.WHITE) {
                        collectPieceW.add(capturedPiece);
                        Log.i("collectPieceW_____________"+collectPieceW);
                        collectPieceAdapterW.notifyDataSetChanged();
                    } else {
                        collectPieceB.add(capturedPiece);
                        Log.i("collectPieceB___________"+collectPieceB);
                        collectPieceAdapterB.notifyDataSetChanged();
                    }
                }
                destinationPiece.setHighlighter(R.drawable.moved_highlighter);
                destinationPiece.setType(sourcePiece.getType());
                destinationPiece.setColor(sourcePiece.getColor());
                sourcePiece.setType(PieceType.BLANK);
                sourcePiece.setColor(PieceColor.BLANK);
                pieceList.set(sourcePosition, sourcePiece);
                pieceList.set(targetPosition, destinationPiece);

                PieceColor colorKing = playerColor;

                performCastling(sourcePosition ,targetPosition);

                if(checkedKingPos != -1) {
                    pieceList.get(checkedKingPos).setHighlighter(0);
                }

                // mark the king in check if any
                GamePlayScreen.sourcePosition = -1;
                GamePlayScreen.targetPosition = -1;
                capturePosition = -1;
                enPassantPos =-1;
                validMoves.clear();
                int kingPos = isKingInCheck(colorKing);
                if(kingPos > -1) {
                    checkedKingPos = locateTheKing(colorKing);
                    pieceList.get(checkedKingPos).setHighlighter(R.drawable.check);
                }

                adapter.notifyDataSetChanged();

            } else if(actionCode == 1) {
                //Opponet has request for new game..
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Accepting answers 2 and resets this board at once, denying answers 3; the branch
                // returns so no mate test runs on a request.
                builder.setTitle("Opponet has request for new game");
                builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendMoveUpdate(0,0,2);
                        initializeGameScreen();
                        Toast.makeText(getApplicationContext(), "New game started", Toast
                                .LENGTH_SHORT)
                                .show();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Denied", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendMoveUpdate(0,0,3);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return;
            } else if(actionCode==2){
                //ACCEPTED for new game
                initializeGameScreen();
                // The peer accepted this side's request, so both boards have now been reset.
                Toast.makeText(getApplicationContext(), "New game started", Toast.LENGTH_SHORT)
                        .show();
            } else if(actionCode==3){
                //DENIED for new game
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Opponent has denied for new Game.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                return;
            } else if(actionCode == 401) {
                //opponent quit the game.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The peer has quit; once acknowledged, the connection is closed, rematch is
                // disabled and the label tells the player to leave.
                builder.setMessage("Opponent has left the game.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Closing here stops the manager for this role; the Quit button
                                // still has to be used to leave the screen.
                                closeConnection();
                                gameStatus.setText("Press Quit");
                                gameStatus.setBackground(getResources().getDrawable(R.drawable.shape_wait));
                                if(mGameEndedView!=null) {
                                    Button btRematch = mGameEndedView.findViewById(R.id.bt_rematch);
                                    btRematch.setEnabled(false);
                                }
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                return;
            }
            else if(actionCode == 502 ||actionCode == 503  || actionCode == 504 || actionCode == 505) {

                // The promoted piece belongs to the peer, so its color is the opposite of the
                // local player's; its type comes from the code the sender built with
                // type.actionCode().
                Piece opponentPiece = new Piece(PieceType.getType(actionCode), playerColor.opposite());

                int sourcePosition = Integer.parseInt(source);
                int targetPosition = Integer.parseInt(target);

                Log.i("sourcePosition___"+sourcePosition);
                Log.i("targetPosition___"+targetPosition);
                lastMovePos = targetPosition;
                Piece destinationPiece = pieceList.get(targetPosition);
                Piece sourcePiece = pieceList.get(sourcePosition);
                Piece capturedPiece = new Piece(destinationPiece);

                if (capturedPiece.getType() != PieceType.BLANK) {
                    if (capturedPiece.getColor() == PieceColor.WHITE) {
                        collectPieceW.add(capturedPiece);
                        Log.i("collectPieceW_____________"+collectPieceW);
                        collectPieceAdapterW.notifyDataSetChanged();
                    } else {
                        collectPieceB.add(capturedPiece);
                        Log.i("collectPieceB___________"+collectPieceB);
                        collectPieceAdapterB.notifyDataSetChanged();
                    }
                }
                destinationPiece.setHighlighter(R.drawable.moved_highlighter);
                // The mover's type is replaced by the promoted piece, so the pawn never appears on
                // the last rank on this board.
                destinationPiece.setType(opponentPiece.getType());
                destinationPiece.setColor(opponentPiece.getColor());
                sourcePiece.setType(PieceType.BLANK);
                sourcePiece.setColor(PieceColor.BLANK);
                pieceList.set(sourcePosition, sourcePiece);
                pieceList.set(targetPosition, destinationPiece);

                PieceColor colorKing = playerColor;

                performCastling(sourcePosition ,targetPosition);

                if(checkedKingPos != -1) {
                    pieceList.get(checkedKingPos).setHighlighter(0);
                }

                //mark the king in check if any
                GamePlayScreen.sourcePosition = -1;
                GamePlayScreen.targetPosition = -1;
                capturePosition = -1;
                enPassantPos =-1;
                validMoves.clear();
                int kingPos = isKingInCheck(colorKing);
                if(kingPos > -1) {
                    checkedKingPos = locateTheKing(colorKing);
                    pieceList.get(checkedKingPos).setHighlighter(R.drawable.check);
                }

                adapter.notifyDataSetChanged();

                updateGameStatus();
            } else if(data.contains("ready")) {
                // The host, playing white, gets the first move and the joiner waits.
                isGameReady = true;
                if(isServer) {
                    gameStatus.setText(MOVE);
                    gameStatus.setBackground(getResources().getDrawable(R.drawable.shape_play));
                } else {
                    gameStatus.setText(WAIT);
                    gameStatus.setBackground(getResources().getDrawable(R.drawable.shape_wait));
                }
                Toast.makeText(getApplicationContext(), "Opponent Connected, Game started",
                        Toast.LENGTH_SHORT)
                        .show();

            } else if(actionCode == 601){
                // 601 means the peer found its own king mated, so this side has won.
                showCheckMateDialog("You Win");
                gameStatus.setBackground(getResources().getDrawable(R.drawable.shape_play));
                gameResult = 1;
            } else if(actionCode == 602){
                // 602 means the peer found itself stalemated.
                showCheckMateDialog("Draw");
                gameResult = 2;
            }

            // CHECK MATE CONDITION
            if(validateCheckMateCondition(locateTheKing(playerColor))) {
                // This test runs after every message that did not return early, including ready
                // and result messages; stalemate is only tested when the king is not mated.
                Log.e("GAME OVER");
                showCheckMateDialog("You Lose");
                gameStatus.setBackground(getResources().getDrawable(R.drawable.shape_wait));
                gameResult = 3;
                // 601 tells the peer it has won; the -1 squares carry no meaning.
                sendMoveUpdate(-1,-1, 601);
    }

    // STALE MATE CONDITION
        else if(validateStalemateCondition(locateTheKing(playerColor))){
        // A stalemate on this side is reported with 602, so the peer shows a draw as well.
        Log.e("STALE MATE");
        showCheckMateDialog("Draw");
        gameResult = 4;
        sendMoveUpdate(-1,-1, 602);
    }

        }



    }

    // a function for validating if there is stalemate at any given king position
    private boolean validateStalemateCondition(int kingPos) {
        // Stalemate here means the king is not in check, has no legal move of its own, and no
        // other own move can be played without exposing it.
        PieceColor kingCol = pieceList.get(kingPos).getColor();
        //check if king is under check
        int fromPos = isKingInCheck(kingCol);
        // A king in check is left to the checkmate test, which handleResponse runs first.
        if(fromPos > -1){
            return false;
        }else {

            Log.d("Validating checkmate for .. KING " + kingCol.name() + " at " + kingPos);

            // check if king has moves left
            List<Integer> allValidMoves = new ArrayList<>();
            // Saved so the caller's move set survives findValidKingMoves when the king can still
            // move.
            allValidMoves.addAll(validMoves);
            findValidKingMoves(kingPos,kingCol);
            if(!validMoves.isEmpty()) {
                Log.d("The king has valid moves left .. " + validMoves.toString());
                validMoves.clear();
                validMoves.addAll(allValidMoves);
                return false;
            }

            Log.d("The king has no valid moves left ..");
            //check for other valid moves
            return !hasMoveLeavingKingSafe(kingCol);
        }
    }

    /**
     * True when some move of a kingCol piece, played on the board, leaves that king out of check.
     */
    private boolean hasMoveLeavingKingSafe(PieceColor kingCol) {
        // The own squares are gathered first, so the board scan finishes before any trial move
        // changes pieceList.
        List<Integer> allPieces = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            Piece piece = pieceList.get(i);
            if (piece.getType() != PieceType.BLANK && piece.getColor() == kingCol) {
                allPieces.add(i);
            }
        }

        Set<Integer> moves = new ArraySet<>();
        for (Integer fromPos : allPieces) {
            findValidMoves(fromPos);
            moves.clear();
            // Copied because each trial runs isKingInCheck, which clears and refills validMoves;
            // iterating validMoves itself would see it change under the loop.
            moves.addAll(validMoves);
            for (Integer e : moves) {
                // The first move that leaves no check ends the search.
                if (isKingInCheckAfter(fromPos, e, kingCol) == -1) {
                    // One safe move is enough, so the search stops at the first.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Plays the move from → to on the board, tests the king of kingCol as isKingInCheck does and
     * restores both squares, and for en passant the pawn passed.
     */
    private int isKingInCheckAfter(int from, int to, PieceColor kingCol) {
        // Kept so the target's original occupant, possibly a captured piece, is put back after the
        // test.
        Piece targetPiece = pieceList.get(to);
        // Square of the pawn an en passant capture removes, one row behind the target from the
        // mover's side: white to 43 removes 35, black to 19 removes 27. It is used only when
        // isEnpassantMove matches, which depends on enPassantPos from the latest pawn search.
        int passedPos = to - (kingCol == PieceColor.WHITE ? 8 : -8);
        Piece passedPiece = isEnpassantMove(from, to)
                ? pieceList.set(passedPos, new Piece(PieceType.BLANK, PieceColor.BLANK)) : null;
        // The same Piece objects are put back afterwards, so a trial leaves the board exactly as
        // it found it.
        pieceList.set(to, pieceList.get(from));
        pieceList.set(from, new Piece(PieceType.BLANK, PieceColor.BLANK));
        int k = isKingInCheck(kingCol);
        // Restored in reverse order: the mover first, then the target's original occupant, then
        // the passed pawn.
        pieceList.set(from, pieceList.get(to));
        pieceList.set(to, targetPiece);
        if (passedPiece != null)
            pieceList.set(passedPos, passedPiece);
        return k;
    }

    private void showPromotionDialog(int source) {
        //for full screen advertisement
        mInterstitialAd = new InterstitialAd(GamePlayScreen.this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        if (mInterstitialAd.isLoaded()) {
            Log.i("Interstitial Ad");
            mInterstitialAd.show();
        }
        // The move has already been applied with the pawn on replacePawnPos and nothing has been
        // sent yet, so the dialog cannot be cancelled: choosing a piece is the only way to finish
        // the move.
        Log.i("Pawn Promotion activated!! ");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.pawn_promotion,null);

        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog promotionDialog = builder.create();
        promotionDialog.show();
        ImageButton btBishop = view.findViewById(R.id.bt_bishop);

        ImageButton btKnight = view.findViewById(R.id.bt_knight);

        ImageButton btQueen = view.findViewById(R.id.bt_queen);

        ImageButton btRook = view.findViewById(R.id.bt_rook);

        // Only white needs its images swapped in; black keeps those set in the layout.
        if(playerColor == PieceColor.WHITE){
            btBishop.setImageDrawable(getDrawable(R.drawable.bishop_w));
            btKnight.setImageDrawable(getDrawable(R.drawable.knight_w));
            btQueen.setImageDrawable(getDrawable(R.drawable.queen_w));
            btRook.setImageDrawable(getDrawable(R.drawable.rook_w));
        }


        // Replaces the pawn on replacePawnPos with the chosen piece and sends the move with that
        // type's action code instead of 0; the turn label was already flipped by makeMove.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PieceType type = null;
                switch (view.getId()){
                    case R.id.bt_bishop:
                        type = PieceType.BISHOPS;
                        break;
                    case R.id.bt_knight:
                        type = PieceType.KNIGHTS;
                        break;
                    case R.id.bt_queen:
                        type = PieceType.QUEEN;
                        break;
                    case R.id.bt_rook:
                        type = PieceType.ROOKS;
                }

                // The promoted piece gets the local player's color.
                Piece selectType = new Piece(type,playerColor);

                pieceList.set(replacePawnPos,selectType);
                Log.i("___source___ "+source);
                Log.i("___replacePawnPos___ "+replacePawnPos);
                sendMoveUpdate(source,replacePawnPos, type.actionCode());
                Log.i("type.actionCode() "+ type.actionCode());

                adapter.notifyDataSetChanged();
                promotionDialog.dismiss();

            }
        };

        btBishop.setOnClickListener(clickListener);
        btKnight.setOnClickListener(clickListener);
        btQueen.setOnClickListener(clickListener);
        btRook.setOnClickListener(clickListener);

    }

    /**
     * Shows the game-over overlay for msg, which must be exactly "You Win", "You Lose" or "Draw"
     * for the texts to be filled in. msg also replaces the label text, so later taps no longer
     * match MOVE and fall to the waiting branch.
     */
    private void showCheckMateDialog(String msg){
        Log.i("status"+msg);
        // Marks the overlay as attached so a later initializeGameScreen removes it.
        isDialogShowing = true;
        gameStatus.setText(msg);
        mGameEndedView = getLayoutInflater().inflate(R.layout.game_over_layout, null);
         ((FrameLayout)findViewById(R.id.fl_content)).addView(mGameEndedView);
        Button btRematch = mGameEndedView.findViewById(R.id.bt_rematch);
        Button btQuit = mGameEndedView.findViewById(R.id.bt_quit);

        TextView mTvMsg = mGameEndedView.findViewById(R.id.tv_msg);

        TextView mTvTitle = mGameEndedView.findViewById(R.id.tv_title);
        // Tapping the overlay only hides it; the result and the label stay as they are.
        mGameEndedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDialogShowing = false;
                ((FrameLayout)findViewById(R.id.fl_content)).removeView(mGameEndedView);
            }
        });
        //for full screen advertisement
         mInterstitialAd = new InterstitialAd(GamePlayScreen.this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        if (mInterstitialAd.isLoaded()) {
            Log.i("Interstitial Ad");
            mInterstitialAd.show();
        }


            if (msg.equals("You Win")) {
                mTvMsg.setText("You have won the game.");
                mTvMsg.setTextColor(getResources().getColor(R.color.green));
                mTvTitle.setText(R.string.check_mate);
            } else if (msg.equals("You Lose")) {
                mTvMsg.setTextColor(getResources().getColor(R.color.red));
                mTvMsg.setText("You have lost the game."+opponentName);
                mTvTitle.setText(R.string.check_mate);

            } else if (msg.equals("Draw")) {
                mTvTitle.setText(R.string.stale_mate);
                Log.i("drawstalemate");

                mTvMsg.setText("The game was a draw."+opponentName);
         }

        // Rematch goes through the same confirmation and code 1 request as the New Game button.
        btRematch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("New Game");
                newGame(null);
            }
        });

        btQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Quit Game");
                quitGameAndCloseConnection();
            }
        });

    }

    private void receivedState(PieceColor kingColor) {
        Log.d(TAG,"receivedState : "+kingColor);
        isKingInCheck(kingColor);
        adapter.notifyDataSetChanged();
        updateGameStatus();
    }

    /**
     * Searches the moves of whatever piece stands on pos; a blank square leaves validMoves empty.
     */
    void findValidMoves(int pos){
        findValidMoves(pieceList.get(pos).getColor(),pos,pieceList.get(pos).getType());
    }

    /**
     * Clears validMoves and dispatches to one piece search. The per-piece searches only add, so
     * this clear is what gives each search a fresh set; only the king's search also removes moves
     * that leave its own king attacked.
     */
    void findValidMoves(PieceColor col,int pos, PieceType pieceType){

        validMoves.clear();

        if(pieceType == PieceType.PAWN)
        {
            findValidPawnMoves(pos,col);

        }
        else if(pieceType == PieceType.ROOKS)
        {
            findValidRookMoves(pos,col);
        }
        else if(pieceType == PieceType.KNIGHTS)
        {
            findValidKnightMoves(pos,col);
        }
        else if(pieceType == PieceType.BISHOPS)
        {
            findValidBishopMoves(pos,col);
        }
        else if(pieceType == PieceType.KING)
        {

            findValidKingMoves(pos,col);
        }
        else if(pieceType == PieceType.QUEEN)
        {
            findValidQueenMoves(pos,col);
        }

    }

    /**
     * Adds forward steps, diagonal captures and the en passant square for a pawn of color col on
     * pos; white moves to higher rows (+8) and black to lower rows (−8). Example: a white pawn on
     * 12 (row 1, column 4) gets 20 and, if that is empty, also 28 when 28 is empty.
     */
    void findValidPawnMoves(int pos,PieceColor col){
        int step =1;
        if(col == PieceColor.WHITE)
        {
            step = 1;
        }
        else
        {
            step = -1;
        }

        int step2 = step*2;
        int row = (pos)/8;
        int column = (pos)%8;
        int candidatePos = row+step;
        candidatePos = (candidatePos)*8 + column;
        PieceColor opponent = col.opposite();
        if(candidatePos>=0 && candidatePos<=63 && pieceList.get(candidatePos).getType() == PieceType.BLANK) {
            validMoves.add(candidatePos);

            //check for two step allowance
            candidatePos = row +step2;
            candidatePos = (candidatePos)*8 + column;
            // The double step sits inside the single-step test, so a piece right in front of the
            // pawn blocks both.
            if(((row==6 || row==1) && candidatePos>=0 && candidatePos<=63 && pieceList.get(candidatePos).getType() == PieceType.BLANK)){

                validMoves.add(candidatePos);
            }
        }

        //capture on the left diagonal
        int s = row +step;
        // s is the square straight ahead; s − 1 and s + 1 are the capture squares, and the column
        // tests keep each one off the far edge, so a pawn on column 0 never wraps to column 7.
        s = s*8 + column;
        int p = s -1;

        if(row >=1 && row<=7 && column>=1 && column<=7 && p>=0 && p<=63) {
            if (pieceList.get(p).getColor() == opponent) {
                validMoves.add(p);
            }
        }

        //capture on the right diagonal
        p = s +1;
        if(row >=1 && row<=7 && column>=0 && column<=6 && p>=0 && p<=63) {
            if (pieceList.get(p).getColor() == opponent) {
                validMoves.add(p);
            }
        }

        // En passant needs the pawn on the rank two steps past its start: row 4 for white, row 3
        // for black. The adjacent square in the same row must hold an opponent pawn that has just
        // made its double step there, and the square behind it in the move direction must be empty.
        int enpassRow =0;
        // White pawns can capture en passant from row 4 and black pawns from row 3, which is where
        // an opponent double step lands next to them.
        if (pieceList.get(pos).getColor() == PieceColor.WHITE){
            enpassRow =4;
        } else {
            enpassRow = 3;
        }
        // Example for black: a pawn on 28 beside a white pawn that just went 11→27 gives p = 27
        // and lastMoveSourcePos 27 − 16 = 11, so 19 becomes the en passant square.
        p = pos - 1;
        if(row == enpassRow && column >= 1 && pieceList.get(p).getType() == PieceType.PAWN
                && pieceList.get(p).getColor() == opponent
                && p == lastMovePos && lastMoveSourcePos == p + 16 * step) {
                if(pieceList.get(p+(8*step)).getColor()== PieceColor.BLANK ){

                    validMoves.add(p+(8*step));
                    enPassantPos = p+(8*step);
                    Log.i("Valid Enpassant pos" + enPassantPos);
                }
        }

            p = pos+1;
            if(row == enpassRow && column <= 6 && pieceList.get(p).getType() == PieceType.PAWN
                    && pieceList.get(p).getColor() == opponent
                    && p == lastMovePos && lastMoveSourcePos == p + 16 * step) {
                if(pieceList.get(p+(8*step)).getColor()== PieceColor.BLANK ){
                    validMoves.add(p+(8*step));
                    enPassantPos = p+(8*step);
                    Log.i("Valid Enpassant pos" + enPassantPos);
                }
            }
    }

    /**
     * Returns the two diagonal squares ahead of the pawn on pos, occupied or not, which are the
     * squares that pawn attacks; findValidKingMoves uses them because a pawn's forward moves do
     * not attack.
     */
    List<Integer> getPawnCaptureMove(int pos){
        PieceColor colorPiece = pieceList.get(pos).getColor();
        int step =1;
        if(colorPiece == PieceColor.WHITE)
        {
            step = 1;
        }
        else
        {
            step = -1;
        }
        List<Integer> moves = new ArrayList<Integer>();
        int row = (pos)/8;
        int column = (pos)%8;
        // Same square arithmetic as the capture part of findValidPawnMoves, without the occupancy
        // test.
        int s = row +step;
        s = s*8 + column;
        int p = s -1;
        if(row >=1 && row<=7 && column>=1 && column<=7 && p>=0 && p<=63) {
            moves.add(p);
        }

        p = s +1;
        if(row >=1 && row<=7 && column>=0 && column<=6 && p>=0 && p<=63) {
            moves.add(p);
        }

        return moves;
    }

    /**
     * Adds squares along the four lines from pos until the edge, an own piece (excluded) or an
     * opponent piece (included). Up and down stop when the index leaves 0–63; left and right stop
     * at the row's first and last index, so a line never wraps into the next row. It does not
     * clear validMoves, which lets the queen collect bishop and rook lines into one set.
     */
    void findValidRookMoves(int pos,PieceColor col){
        int row = pos/8;
        int column = pos%8;

        int p;
        PieceColor opponent;
        if(col == PieceColor.BLACK)
        {
            opponent = PieceColor.WHITE;
        }
        else
        {
            opponent = PieceColor.BLACK;
        }

        // Example: a rook on 3 starts this line at 3 − 8 = −5 and adds nothing.
        p=row-1;
        int s = p*8 + column;
        while(s>=0 && pieceList.get(s).getColor() != col ){
            if(pieceList.get(s).getColor() == opponent)
            {
                validMoves.add(s);
                break;
            }
            if(pieceList.get(s).getType() == PieceType.BLANK)
            {
                validMoves.add(s);
            }
            p= (s/8-1);
            s=p*8+column;
        }
        p= row+1;
        s = p*8 + column;
        while(s<=63 && pieceList.get(s).getColor() != col ){
            if(pieceList.get(s).getColor() == opponent)
            {
                validMoves.add(s);
                break;
            }
            if(pieceList.get(s).getType() == PieceType.BLANK)
            {
                validMoves.add(s);
            }

            p= (s/8+1);
            s=p*8+column;
        }
        p= row;
        // Example: a rook on 7 starts at 8, past row 0's last index 7, so this line adds nothing.
        s = p*8 + column + 1;
        while(s<=63 && s<=(p+1)*8-1 && pieceList.get(s).getColor() != col ){
            if(pieceList.get(s).getColor() == opponent)
            {
                validMoves.add(s);
                break;
            }
            if(pieceList.get(s).getType() == PieceType.BLANK)
            {
                validMoves.add(s);
            }
            s++;
        }
        p= row;
        s = p*8 + column -1;
        while(s>=0 && s>=(p)*8 && pieceList.get(s).getColor() != col ){
            if(pieceList.get(s).getColor() == opponent)
            {
                validMoves.add(s);
                break;
            }
            if(pieceList.get(s).getType() == PieceType.BLANK)
            {
                validMoves.add(s);
            }
            s--;
        }
    }
    /**
     * Adds the eight L-shaped squares whose row and column both stay on the board and that do not
     * hold an own piece; bounds are tested on row and column, so a knight on column 0 never
     * reaches a square on column 6 or 7 of another row.
     */
    void findValidKnightMoves(int pos,PieceColor col) {

        int row = pos / 8;
        int column = pos % 8;

        if (isValidRow(row - 2) && isValidColumn(column - 1)) {
            int p = (row - 2) * 8 + (column - 1);
            if(p>=0 && p<=63)
                if (pieceList.get(p).getColor() != col) {
                    Log.d("KKK","Knight avail positions 1 " + p);
                    validMoves.add(p);
                }

        }
        if (isValidRow(row - 2) && isValidColumn(column + 1)) {
            int p = (row - 2) * 8 + (column + 1);
            if(p>=0 && p<=63)
                if (pieceList.get(p).getColor() != col)
                    {
                        Log.d("KKK","Knight avail positions 2 " + p);
                        validMoves.add(p);
                    }

        }
        if (isValidRow(row + 2) && isValidColumn(column - 1)) {
            int p = (row + 2) * 8 + (column - 1);
            if(p>=0 && p<=63)
                if (pieceList.get(p).getColor() != col)
                {
                    Log.d("KKK","Knight avail positions 3 " + p);
                    validMoves.add(p);
                }

        }
        if (isValidRow(row + 2) && isValidColumn(column + 1)) {
            int p = (row + 2) * 8 + (column + 1);
            if(p>=0 && p<=63)
                if (pieceList.get(p).getColor() != col)
                { Log.d("KKK","Knight avail positions 4 " + p);
                    validMoves.add(p);
                }

        }
        if (isValidRow(row - 1) && isValidColumn(column - 2)) {
            int p = (row - 1) * 8 + (column - 2);
            if(p>=0 && p<=63)
                if (pieceList.get(p).getColor() != col){
                    Log.d("KKK","Knight avail positions 5 " + p);
                    validMoves.add(p);
                }

        }
        if (isValidRow(row + 1) && isValidColumn(column - 2)) {
            int p = (row + 1) * 8 + (column - 2);
            if(p>=0 && p<=63)
                if (pieceList.get(p).getColor() != col)
                {
                    Log.d("KKK","Knight avail positions 6 " + p);
                    validMoves.add(p);
                }

        }
        if (isValidRow(row - 1) && isValidColumn(column + 2)) {
            int p = (row - 1) * 8 + (column + 2);
            if(p>=0 && p<=63)
                if (pieceList.get(p).getColor() != col)
                {
                    Log.d("KKK","Knight avail positions 7 " + p);
                    validMoves.add(p);
                }

        }
        if (isValidRow(row + 1) && isValidColumn(column + 2)) {
            int p = (row + 1) * 8 + (column + 2);
            if(p>=0 && p<=63)
                if (pieceList.get(p).getColor() != col)
                {
                    Log.d("KKK","Knight avail positions 8 " + p);
                    validMoves.add(p);
                }

        }
    }

    /**
     * Adds the four diagonals, following the column in zz alongside the index so a line stops at
     * the board edge instead of wrapping into another row. Example: a bishop on 2 with an empty
     * diagonal gets 11, 20, 29, 38 and 47 going up-right, after which zz reaches 8 and that line
     * ends.
     */
    void findValidBishopMoves(int pos,PieceColor col){
            int row = pos/8;
            int column = pos%8;

            int p;
            PieceColor opponent;
            if(col == PieceColor.BLACK)
            {
                opponent = PieceColor.WHITE;
            }
            else
            {
                opponent = PieceColor.BLACK;
            }

            p=row-1;
            // zz is the column of the square being tested; the index alone cannot tell when a
            // diagonal crosses the edge.
            int zz = column-1;

            int s = p*8 + column -1;
            while(s>=0 && s<=63 && s/8>=0 && zz >=0 && pieceList.get(s).getColor() != col ){
                if(pieceList.get(s).getColor() == opponent)
                {
                    validMoves.add(s);
                    break;
                }
                if(pieceList.get(s).getType() == PieceType.BLANK)
                {
                    validMoves.add(s);
                }
                p = p-1;
                zz = zz-1;
                s=p*8 + zz;
            }
        Log.d("KKK","Valid moves 1 --> "+validMoves);
        p=row+1;
        zz = column+1;
        s = p*8 + column +1;
            Log.d("KKK","Printing...");
        while(s>=0 && s<=63 && s/8<=7 && zz <=7 && pieceList.get(s).getColor() != col ){
            if(pieceList.get(s).getColor() == opponent)
            {
                validMoves.add(s);
                break;
            }
            if(pieceList.get(s).getType() == PieceType.BLANK)
            {
                validMoves.add(s);
            }
            p = p+1;
            zz = zz+1;
            s=p*8 + zz;
        }
        Log.d("KKK","Valid moves 2 --> "+validMoves);

            p=row-1;
            zz = column+1;
            s = p*8 + column +1;
        Log.d("KKK","=--?"+s);
        while(s>=0 && s<=63 && s/8>=0 && zz <=7 && pieceList.get(s).getColor() != col ){
            if(pieceList.get(s).getColor() == opponent)
            {
                validMoves.add(s);
                break;
            }
            if(pieceList.get(s).getType() == PieceType.BLANK)
            {
                validMoves.add(s);
            }
            p--;
            zz++;
            s=p*8 + zz;
        }
        Log.d("KKK","Valid moves 3 --> "+validMoves);
            p=row+1;
            zz = column-1;
            s = p*8 + column -1;
        while(s>=0 && s<=63 && s/8<=7 && zz >=0 && pieceList.get(s).getColor() != col ){
            if(pieceList.get(s).getColor() == opponent)
            {
                validMoves.add(s);
                break;
            }
            if(pieceList.get(s).getType() == PieceType.BLANK)
            {
                validMoves.add(s);
            }
            p++;
            zz--;
            s=p*8 + zz;
        }
        Log.d("KKK","Valid moves 4 --> "+validMoves);
    }

    /**
     * The union of bishop and rook lines; it relies on findValidMoves having cleared validMoves
     * first.
     */
    void findValidQueenMoves(int pos,PieceColor col) {

        findValidBishopMoves(pos, col);
        findValidRookMoves(pos, col);

    }

    /**
     * If the piece still on sourcePosition is a king on 3 or 59 moving two squares, moves the
     * matching rook and sends that rook move with code 101. It must run before the king itself
     * moves, since the type test reads the source square. Example: 59→61 moves the rook 63→60, and
     * 59→57 moves it 56→58.
     */
    void performCastling(int sourcePosition,int targetPosition){
        if (sourcePosition != -1) {
            if (pieceList.get(sourcePosition).getType() == PieceType.KING) {
                if (sourcePosition == 3 || sourcePosition == 59) {
                    if (targetPosition == 1 || targetPosition == 57) {
                        int oldRookPosition = sourcePosition - 3;
                        int newRookPosition = sourcePosition - 1;
                        performCapture(oldRookPosition,newRookPosition,newRookPosition);
                        sendMoveUpdate(oldRookPosition,newRookPosition,101);
                        Log.i("sourcePositionnnnnn"+sourcePosition);
                        Log.i("newRookPositionnnnn"+newRookPosition);
                        Log.i("oldRookPositionnnnn"+oldRookPosition);

                    } else if (targetPosition == 5 || targetPosition == 61) {
                        int oldRookPosition = sourcePosition + 4;
                        int newRookPosition = sourcePosition + 1;
                        performCapture(oldRookPosition,newRookPosition,newRookPosition);

                        sendMoveUpdate(oldRookPosition,newRookPosition,101);

                    }
                }
            } else return;
        }
    }

    /**
     * Builds the king's legal moves: it collects every square the opponent's non-king pieces
     * reach, adds castling when allowed, adds the neighbours that hold no own piece and do not
     * touch the other king, then drops each move after which isKingInCheckAfter still finds an
     * attacker.
     */
    void findValidKingMoves(int pos, PieceColor col){
        PieceColor opponent;
        if(col == PieceColor.BLACK)
        {
            opponent = PieceColor.WHITE;
        }
        else
        {
            opponent = PieceColor.BLACK;
        }
        // collect the positions of all opponent pieces except the king

        ArrayList<Integer> oppPosition = new ArrayList<>();
        // The opponent king is left out here; the neighbour tests below cover it through
        // isNextToKing.
        for (int i = 0; i < 64; i++) {
            Piece piece = pieceList.get(i);
            if (piece.getColor() == opponent && piece.getType() != PieceType.KING) {
                oppPosition.add(i);
            }
        }

        ArrayList<Integer> oppMoves = new ArrayList<>();

        // Pawns contribute only their capture squares. validMoves serves as the scratch set for
        // each attacker and is emptied after each one, so the king's own moves are gathered
        // separately from these.
        for (Integer attackerPos : oppPosition){
            if (pieceList.get(attackerPos).getType() == PieceType.PAWN){
                validMoves.addAll(getPawnCaptureMove(attackerPos));
            } else
            findValidMoves(attackerPos);

            oppMoves.addAll(validMoves);
            validMoves.clear();

        }

        // Castling is offered only from the starting squares, out of check and with the own rook
        // still in the corner. The squares the king passes must be empty and outside every
        // opponent move set collected above.
        if ((pos == 3 || pos == 59) && !oppMoves.contains(pos)) {
            // King side: the rook must be on pos − 3 (0 or 56) and pos − 1 and pos − 2 free and
            // unattacked; the king lands on pos − 2, that is 1 or 57.
            if (kingSideCastlingAllowed && pieceList.get(pos - 3).getType() == PieceType.ROOKS
                    && pieceList.get(pos - 3).getColor() == col) {
                if (isPositionEmpty(pos - 1) && isPositionEmpty(pos - 2) && !oppMoves.contains(pos - 1)
                        && !oppMoves.contains(pos - 2))
                    validMoves.add(pos - 2);
            }
            // Queen side: the rook must be on pos + 4 (7 or 63) and pos + 1 to pos + 3 free and
            // unattacked; the king lands on pos + 2, that is 5 or 61.
            if (queenSideCastlingAllowed && pieceList.get(pos + 4).getType() == PieceType.ROOKS
                    && pieceList.get(pos + 4).getColor() == col) {

            if (isPositionEmpty(pos +1) && isPositionEmpty(pos +2) && isPositionEmpty(pos +3)
                    && !oppMoves.contains(pos + 1)
                    && !oppMoves.contains(pos + 2)
                    && !oppMoves.contains(pos + 3))
                    validMoves.add(pos + 2);
            }
        }

        int row = (pos)/8,step;
        int column = (pos)%8;

        //cell next to side
        int p;

        // Up and down need only the index range, while left and right must stay inside the king's
        // row. Example: a king on 24 (row 3, column 0) can get 16, 32 and 25, but 23 is refused
        // because it lies below row 3's first index, 24.
        step = -1;
        p = (row+step)*8 + column;
        if(p>=0 && pieceList.get(p).getColor() != col && !isNextToKing(p, pos))
        {
            validMoves.add(p);
        }

        step = 1;
        p = (row+step)*8 + column;
        if(p<=63 && pieceList.get(p).getColor() != col && !isNextToKing(p, pos))
        {
            validMoves.add(p);
        }

        step = 0;
        p = (row+step)*8 + column + 1;
        if(p<=(row+1)*8 - 1  && pieceList.get(p).getColor() != col && !isNextToKing(p, pos))
        {
            validMoves.add(p);
        }

        step = 0;
        p = (row+step)*8 + column - 1;
        if(p>=(row)*8 && pieceList.get(p).getColor() != col && !isNextToKing(p, pos))
        {
            validMoves.add(p);
        }


        //cells next to diagonal
        //previous row, previous column
        p = pos - 8 - 1 ;
        // zz is the target column, which keeps each diagonal step from wrapping across the board
        // edge.
        int zz = column - 1;
        if(p>=0 && p<=63 && p/8>=0  && zz >=0  && pieceList.get(p).getColor() != col && !isNextToKing(p, pos))
        {
            validMoves.add(p);
        }
        //next row, next column
        p = pos + 8 + 1;
        zz = column + 1;
        if(p>=0 && p<=63 && p/8<=7  && zz <=7  &&  pieceList.get(p).getColor() != col && !isNextToKing(p, pos))
            validMoves.add(p);
        //previous row, next column
        p = pos - 8 + 1 ;
        zz = column + 1;
        if(p>=0 && p<=63 && p/8>=0  && zz <=7  && pieceList.get(p).getColor() != col && !isNextToKing(p, pos))
            validMoves.add(p);

        //next row, previous column
        p = pos + 8 - 1 ;
        zz = column - 1;
        if(p>=0 && p<=63 && p/8<=7  && zz >=0 &&  pieceList.get(p).getColor() != col && !isNextToKing(p, pos))
            validMoves.add(p);

        // Copied because each trial through isKingInCheckAfter runs isKingInCheck, which rewrites
        // validMoves.
        ArrayList<Integer> moves = new ArrayList<>();
        moves.addAll(validMoves);
        ArrayList<Integer> finalList = new ArrayList<>();
        finalList.addAll(validMoves);

        Log.e("Initial king valid moves list : " + validMoves.toString());

        for(Integer o : moves){
            Log.i("Filtering king moves !!!!!!");
            if(isKingInCheckAfter(pos, o, col) > -1) {
                Log.d("Move removed :" + pieceList.get(o));
                // indexOf returns an int, so remove(int) drops the element at that index.
                finalList.remove(finalList.indexOf(o));
            }

        }

        validMoves.clear();
        validMoves.addAll(finalList);

        Log.e("Final list : " + validMoves.toString());
    }

    public Boolean isPositionEmpty(int position) {
        Piece piece = pieceList.get(position);
        return piece.getType() == PieceType.BLANK;
    }

    /**
     * True when some king other than the one at kPos is on a square adjacent to p. Side and
     * diagonal neighbours past the board's edge are skipped, so none wraps across rows.
     */
    public Boolean isNextToKing(int p, int kPos) {

        // Looks at the eight neighbours of p itself, not of the king.
        int row = p/8,step;
        int column = p%8;

        //cell next to side
        int p1;

        step = -1;
        p1 = (row+step)*8 + column;

        // Rows off the board give indexes outside 0–63, which isOtherKingAt rejects.
        if(isOtherKingAt(p1,kPos))
            return true;


        step = 1;
        p1 = (row+step)*8 + column;
        if(isOtherKingAt(p1,kPos))
            return true;

        step = 0;
        p1 = (row+step)*8 + column + 1;
        if(column < 7 && isOtherKingAt(p1,kPos))
            return true;


        step = 0;
        p1 = (row+step)*8 + column - 1;
        // Example: for p = 8 (row 1, column 0), 7 on the left and 15 on the lower-left diagonal
        // are not tested, as they belong to other rows.
        if(column > 0 && isOtherKingAt(p1,kPos))
            return true;


        //cells next to diagonal
        //left
        p1 = p - 8 - 1;
        if(column > 0 && isOtherKingAt(p1,kPos))
            return true;
        //right
        p1 = p + 8 + 1;
        if(column < 7 && isOtherKingAt(p1,kPos))
            return true;
        //right1
        p1 = p - 8 + 1;
        if(column < 7 && isOtherKingAt(p1,kPos))
            return true;

        //left1
        p1 = p + 8 - 1;
        if(column > 0 && isOtherKingAt(p1,kPos))
            return true;

        return false;

    }

    /**
     * Any king other than the one on kPos counts; since kPos is the moving king, that is the
     * opponent's king.
     */
    public Boolean isOtherKingAt(int p1, int kPos){
        return (p1>=0 && p1<=63 && p1!=kPos && pieceList.get(p1).getType() == PieceType.KING);
    }
    public Boolean isValidRow(int r) {
        return (r >= 0 && r <= 7);
    }

    public Boolean isValidColumn(int c) {
        return (c >= 0 && c <= 7);
    }




    /**
     * Returns true when the king at kingPosition is in check and no escape is found. First it
     * tries every king move, then every other own move, each played on the board.
     */
    boolean validateCheckMateCondition(int kingPosition) {

        // The color is read from the square given; handleResponse passes
        // locateTheKing(playerColor).
        Piece kingPiece = pieceList.get(kingPosition);
        PieceColor kingCol = kingPiece.getColor();

        Log.d("Validating checkmate for .. KING " + kingCol.name() + " at " + kingPosition);

        // check if king has moves left
        List<Integer> allValidMoves = new ArrayList<>();
        // Saved so the caller's move set can be put back when the search ends with a mate.
        allValidMoves.addAll(validMoves);
        findValidKingMoves(kingPosition,kingCol);
        if(!validMoves.isEmpty()) {
            for (Integer e : validMoves) {
                if (isKingInCheckAfter(kingPosition, e, kingCol) == -1) {
                    Log.d("The king has valid moves left.. " + validMoves.toString());
                    validMoves.clear();
                    validMoves.addAll(allValidMoves);
                    return false;
                }
            }
        }

        //check for other valid moves
            Log.d("The king has no valid moves left..");

            // A king with no escape square is mated only if it is also attacked; otherwise the
            // stalemate test, which handleResponse runs next, decides.
            int kingPos = isKingInCheck(kingCol);
            if (kingPos == -1) {
                return false;
            }

            Log.i("The king is under check from " + kingPos);

            // Any own move that leaves the king out of check, such as a block or a capture of the
            // attacker, ends the test.
            if (hasMoveLeavingKingSafe(kingCol)) {
                // there is a move which can save the king...
                return false;
            }

            // all conditions are met the player has lost the game.
            // roll back the found valid moves for the king.
            validMoves.clear();
            // Puts back the move set saved at the start.
            validMoves.addAll(allValidMoves);
            return true;
    }

    @Override
    protected void onDestroy() {
        // Closes the connection of whichever role this activity created when the activity is
        // destroyed.
        closeConnection();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the game directly; it asks first, as the Quit button does.
        quitGameAndCloseConnection();
    }

    /**
     * Closes the connection, also before the game became ready: a host still waiting for a peer
     * stops listening.
     */
    public void closeConnection(){
        // Only the manager for this role exists, so the same isServer test picks it.
        if (isServer) {
            serverDataManager.closeConnection();
        } else {
            clientDataManager.closeConnection();
        }
    }

    private void quitGameAndCloseConnection() {

        // On OK, tells a ready peer with code 401, returns to InitialActivity with the task
        // cleared above it, and closes the connection last, after the 401 message was passed to
        // the manager.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm");
        builder.setMessage(R.string.confirm_quit);
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(isGameReady) {
                    sendMoveUpdate(0, 0, 401);
                    Toast.makeText(getApplicationContext(),R.string.quiting_game,Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(getApplicationContext(), InitialActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                closeConnection();
            }
        });
        builder.setNegativeButton("Cancel", null).show();
    }



    /**
     * True when an own piece is tapped while another is selected; the selected piece itself also
     * matches, but makeMove handles that case first as a deselect.
     */
    public boolean shouldSwitchSource(int pos) {
        return pieceList.get(pos).getType() != PieceType.BLANK &&
                pieceList.get(pos).getColor() == playerColor &&
                sourcePosition != -1;
    }

    /**
     * Refuses only an opponent's piece with nothing selected; with a selection the same square may
     * be a capture target.
     */
    private boolean isNotSelfPiece(int pos){
        return pieceList.get(pos).getType()!=PieceType.BLANK && pieceList.get(pos).getColor()!=playerColor && sourcePosition == -1;

    }

    /**
     * Toggles the turn label: MOVE becomes WAIT, and any other text, WAIT included, becomes MOVE.
     */
    private void updateGameStatus() {
        Log.i("updateGameStatus");
        if (gameStatus.getText().toString().trim().equals(MOVE.trim())) {
            gameStatus.setText(WAIT);
            gameStatus.setBackgroundColor(getResources().getColor(R.color.red));
        } else {
            gameStatus.setText(MOVE);
            gameStatus.setBackground(getResources().getDrawable(R.drawable.shape_play));
        }
    }



    /**
     * Accepts only decimal integers from 0 to 63; "64", "-1" or "" return false instead of
     * throwing.
     */
    private boolean isBoardPosition(String value) {
        try {
            int position = Integer.parseInt(value);
            return position >= 0 && position < 64;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when a pawn on sourcePosition targets the en passant square stored by the latest pawn
     * search; enPassantPos is reset after every move, so the test only holds for the current
     * selection.
     */
    private boolean isEnpassantMove (int sourcePosition,int targetPosition){
        if (pieceList.get(sourcePosition).getType() == PieceType.PAWN) {
            if (targetPosition == enPassantPos && enPassantPos != -1) {
                return true;
            }
        }
        return false;
    }


}
