/*
 * Holds the checkers rules on an 8x8 board indexed [row][column], with the side to move kept in
 * jogadorDaVez. testa must run before mover for the current position. testa fills caminhos with
 * every capture path the side to move can make, as "xy" squares (column then row) joined by ":",
 * and returns the longest ones. mover accepts only a move matching one of those longest paths
 * whenever any exists, removing the jumped pieces found by calcPecas; otherwise it checks a plain
 * step or a free queen slide. Each accepted move goes through apagaPecas, which relocates the
 * piece and passes the turn.
 */
package classes;

import java.util.ArrayList;

public class Logica {

    /**
     * Indexed [row][column]; null is an empty square. reiniciar places pieces only on squares
     * where row + column is odd.
     */
    private Pecas[][] tabuleiro;
    /**
     * Capture paths from the last testa call, including every shorter prefix of a longer path;
     * mover reads it, so it must have been filled for the current position.
     */
    private ArrayList<String> caminhos;
    /**
     * true for the side that starts on rows 5 to 7 and moves toward row 0; false for the side on
     * rows 0 to 2.
     */
    private boolean jogadorDaVez;
    /**
     * Square of the piece whose paths are being searched. The search lets a jump land back on it,
     * because that piece still sits there while searching.
     */
    private int origX;
    private int origY;
    /**
     * Pieces removed by the last mover call; reset at its start and counted in calcPecas.
     */
    private int pecasComidas;

    public Logica() {
        caminhos = new ArrayList<>();
        reiniciar();
    }

    public void reiniciar() {
        jogadorDaVez = true;
        tabuleiro = new Pecas[8][8];

        for (int lin = 0; lin < 8; lin++) {
            boolean cor = false;
            if (lin > 4) {
                cor = true;
            }
            for (int col = 0; col < 8; col++) {
                // Rows 3 and 4 stay empty, leaving 12 pieces per side: false on rows 0-2, true on
                // rows 5-7.
                if (lin != 3 && lin != 4) {
                    if ((lin % 2 == 0 && col % 2 == 1) || (lin % 2 == 1 && col % 2 == 0)) {
                        tabuleiro[lin][col] = new Pecas(cor);
                    }
                }
            }
        }
    }

    /**
     * Searches from every piece of the side to move. The piece's own square starts the path, e.g.
     * "25" for column 2, row 5. Only the longest paths are returned, so an empty list means no
     * capture is available.
     */
    public ArrayList<String> testa() {
        caminhos.clear();
        for (int lin = 0; lin < 8; lin++) {
            for (int col = 0; col < 8; col++) {
                if (((lin % 2 == 0 && col % 2 == 1) || (lin % 2 == 1 && col % 2 == 0)) && tabuleiro[lin][col] != null) {
                    if (tabuleiro[lin][col].getCor() == jogadorDaVez) {
                        origX = col;
                        origY = lin;
                        if (!tabuleiro[lin][col].isRainha()) {
                            calcDist(lin, col, -1, -1, true, col + "" + lin);
                        } else {
                            calcDistDama(lin, col, -1, -1, col + "" + lin, 0);
                        }
                    }
                }
            }
        }
        return maiorLength(caminhos);
    }

    /**
     * Returns 0 when the move was applied and the turn passed, 1 when it was refused and nothing
     * changed. ox and dx are columns, oy and dy are rows.
     */
    public int mover(int ox, int oy, int dx, int dy) {
        pecasComidas = 0;
        ArrayList<String> maiorCaminho = maiorLength(caminhos);

        // When any capture exists, the move must follow one of the longest paths; a plain step is
        // then refused and falls through to return 1.
        if (maiorCaminho.size() > 0) {
            //Recebe as coordenadas das peças capturadas
            ArrayList<String> coordXY = maiorLength(calcPecas(ox, oy, dx, dy, maiorCaminho));

            // Empty when no longest path starts at (ox, oy) and ends at (dx, dy), or when the
            // matching path crossed no opponent piece.
            if (coordXY.size() > 0) {
                for (String d : coordXY) {
                    for (int i = 0; i < d.length(); i += 2) {
                        // Each string holds digit pairs, column then row, so "34" clears
                        // tabuleiro[4][3].
                        tabuleiro[Integer.parseInt(d.substring(i + 1, i + 2))][Integer.parseInt(d.substring(i, i + 1))] = null;
                    }
                }
                
                // Promotion is set before apagaPecas moves the piece, so it marks the piece still
                // at the origin. Row 0 is the far row for the true side, row 7 for the false side.
                if (tabuleiro[oy][ox].getCor() == true && dy == 0) {
                    tabuleiro[oy][ox].setRainha();
                }
                else if (tabuleiro[oy][ox].getCor() == false && dy == 7) {
                    tabuleiro[oy][ox].setRainha();
                }
                
                return apagaPecas(ox, oy, dx, dy);
            }
        }
        else if (((dy % 2 == 0 && dx % 2 == 1) || (dy % 2 == 1 && dx % 2 == 0))
                && tabuleiro[oy][ox] != null && tabuleiro[oy][ox].getCor() == jogadorDaVez && tabuleiro[dy][dx] == null) {
            if (tabuleiro[oy][ox].getCor() == true) {
                // A queen first tries a free diagonal slide of any length; if that fails it may
                // still make the single forward step below.
                if (tabuleiro[oy][ox].isRainha() && moverDama(ox, oy, dx, dy)) {
                    return apagaPecas(ox, oy, dx, dy);
                } else if ((dx == ox + 1 || dx == ox - 1) && dy == oy - 1) {
                    if (dy == 0) {
                        tabuleiro[oy][ox].setRainha();
                    }
                    return apagaPecas(ox, oy, dx, dy);
                }
            } else if (tabuleiro[oy][ox].getCor() == false) {
                if (tabuleiro[oy][ox].isRainha() && moverDama(ox, oy, dx, dy)) {
                    return apagaPecas(ox, oy, dx, dy);
                } else if ((dx == ox + 1 || dx == ox - 1) && dy == oy + 1) {
                    if (dy == 7) {
                        tabuleiro[oy][ox].setRainha();
                    }
                    return apagaPecas(ox, oy, dx, dy);
                }
            }
        }
        return 1;
    }

    /**
     * For the first path running from (ox, oy) to (dx, dy), walks each hop and collects the enemy
     * squares it crosses. It adds one string per hop and counts each capture in pecasComidas.
     */
    public ArrayList<String> calcPecas(int ox, int oy, int dx, int dy, ArrayList<String> maiorCaminho) {
        ArrayList<String> coordXY = new ArrayList<>();

        int delX, delY;
        int movX, movY;

        for (String ca : maiorCaminho) {
            // A path is matched by its first and last squares, and the break means only the first
            // match is used.
            if (ca.substring(0, 2).equals("" + ox + oy) && ca.substring(ca.length() - 2).equals("" + dx + dy)) {
                // Hops are 3 characters apart. For "25:43:21", posXini 0 handles 25→43, posXini 3
                // handles 43→21, and posXini 6 stops because 10 is not below 8.
                for (int posXini = 0; posXini + 4 < ca.length(); posXini += 3) {
                    movX = Integer.parseInt(ca.substring(posXini, posXini + 1));
                    movY = Integer.parseInt(ca.substring(posXini + 1, posXini + 2));

                    int destX = Integer.parseInt(ca.substring(posXini + 3, posXini + 4));
                    int destY = Integer.parseInt(ca.substring(posXini + 4, posXini + 5));

                    if (destX - movX > 0) {
                        delX = 1;
                    } else {
                        delX = -1;
                    }

                    if (destY - movY > 0) {
                        delY = 1;
                    } else {
                        delY = -1;
                    }
                    String del = "";
                    // Steps one square at a time until reaching the hop's end column or row,
                    // recording each opponent piece met. For 25→43 it visits (3,4), an opponent
                    // piece giving "34", and then (4,3).
                    while ((movX > -1 && movX < 8) && (movY > -1 && movY < 8) && movX != destX && movY != destY) {
                        movX += delX;
                        movY += delY;
                        if (tabuleiro[movY][movX] != null && tabuleiro[movY][movX].getCor() != jogadorDaVez) {
                            del = del + "" + movX + "" + movY;
                            pecasComidas++;
                        }
                    }
                    // One entry per hop, empty if the hop crossed no opponent piece; maiorLength
                    // in mover drops empty entries.
                    coordXY.add(del);
                }
                break;
            }
        }
        return coordXY;
    }

    /**
     * Accepts only an exact diagonal with equal column and row distances, walked square by square.
     * Any occupied square on the way, destination included, refuses the slide; from (1,6) to (4,3)
     * it checks (2,5), (3,4) and (4,3).
     */
    public boolean moverDama(int ox, int oy, int dx, int dy) {
        boolean moveDama = false;
        if (Math.abs(dx - ox) == Math.abs(dy - oy)) {
            moveDama = true;
            int tx = ox;
            int ty = oy;
            int fatorX;
            int fatorY;
            if (dx > ox) {
                fatorX = 1;
            } else {
                fatorX = -1;
            }

            if (dy > oy) {
                fatorY = 1;
            } else {
                fatorY = -1;
            }
            while ((tx > -1 && tx < 8) && (ty > -1 && ty < 8) && tx != dx && ty != dy) {
                tx += fatorX;
                ty += fatorY;
                if (tabuleiro[ty][tx] != null) {
                    moveDama = false;
                }
            }
        }
        return moveDama;
    }

    /**
     * Keeps every string that shares the greatest length, in input order, and never keeps an empty
     * string. ["25:43", "25:43:21", "65:43:21"] gives the last two, and an empty list gives an
     * empty list.
     */
    public ArrayList<String> maiorLength(ArrayList<String> completa) {
        ArrayList<String> maiorCaminho = new ArrayList<>();
        int length = 0;
        for (String com : completa) {
            if (com.length() > length) {
                maiorCaminho.clear();
                maiorCaminho.add(com);
                length = com.length();
            } else if (com.length() == length) {
                if (length != 0) {
                    maiorCaminho.add(com);
                }
            }
        }
        return maiorCaminho;
    }

    /**
     * Copies the piece to the destination and clears the origin, then flips the turn. A capture
     * loop ending on its own start square leaves the piece in place but still passes the turn; the
     * result is always 0.
     */
    public int apagaPecas(int ox, int oy, int dx, int dy) {
        if (ox != dx || oy != dy) {
            tabuleiro[dy][dx] = tabuleiro[oy][ox];
            tabuleiro[oy][ox] = null;
        }
        jogadorDaVez = !jogadorDaVez;
        return 0;
    }

    public Pecas[][] getTabuleiro() {
        return tabuleiro;
    }

    public boolean getJogadorDaVez() {
        return jogadorDaVez;
    }

    public int getPecasComidas() {
        return pecasComidas;
    }

    /**
     * Depth-first search of jumps for a plain piece at column ox, row oy, with the row passed
     * first. antX/antY is the square just left, so an immediate jump back is refused. pVez is true
     * only for the first jump, and anterior is the path so far. Each extended path is added to
     * caminhos before recursing, so prefixes stay in the list.
     */
    public void calcDist(int oy, int ox, int antY, int antX, boolean pVez, String anterior) {

        // With 1, forward means a decreasing row for the true side; with -1, an increasing row for
        // the false side.
        int direcao = 1;

        if (jogadorDaVez == false) {
            direcao = -1;
        }
        if ((oy - 2 * direcao) > -1 && (oy - 2 * direcao) < 8) {
            if ((ox + 2) < 8 && !((ox + 2) == antX && (oy - 2 * direcao) == antY) && tabuleiro[oy - (1 * direcao)][ox + 1] != null) {
                if (tabuleiro[oy - (1 * direcao)][ox + 1].getCor() == !jogadorDaVez) {
                    // The landing must be empty or be the moving piece's start square, which still
                    // holds that piece during the search.
                    if (tabuleiro[oy - 2 * direcao][ox + 2] == null || ((oy - 2 * direcao) == origY && (ox + 2) == origX)) {
                        // Refuses a hop already in the path. No piece is removed while searching,
                        // so this guard is what ends cycles.
                        if (!anterior.contains("" + ox + "" + oy + ":" + (ox + 2) + "" + (oy - 2 * direcao))) {
                            String novo = anterior + ":" + (ox + 2) + "" + (oy - 2 * direcao);
                            caminhos.add(novo);
                            calcDist(oy - (2 * direcao), ox + 2, oy, ox, false, novo);
                        }
                    }
                }
            }
            // Same test for the forward jump to the left.
            if ((ox - 2) > -1 && !((ox - 2) == antX && (oy - 2 * direcao) == antY) && tabuleiro[oy - (1 * direcao)][ox - 1] != null) {
                if (tabuleiro[oy - (1 * direcao)][ox - 1].getCor() == !jogadorDaVez) {
                    if ((tabuleiro[oy - 2 * direcao][ox - 2] == null) || ((oy - 2 * direcao) == origY && (ox - 2) == origX)) {
                        if (!anterior.contains("" + ox + "" + oy + ":" + (ox - 2) + "" + (oy - 2 * direcao))) {
                            String novo = anterior + ":" + (ox - 2) + "" + (oy - 2 * direcao);
                            caminhos.add(novo);
                            calcDist(oy - (2 * direcao), ox - 2, oy, ox, false, novo);
                        }
                    }
                }
            }
        }
        // Capturas para trás só são consideradas a partir do segundo salto
        if (pVez == false) {
            if ((oy + 2 * direcao) > -1 && (oy + 2 * direcao) < 8) {
                // Backward jumps mirror the forward ones with the row offset reversed.
                if ((ox + 2) < 8 && !((ox + 2) == antX && (oy + 2 * direcao) == antY) && tabuleiro[oy + (1 * direcao)][ox + 1] != null) {
                    if (tabuleiro[oy + (1 * direcao)][ox + 1].getCor() == !jogadorDaVez) {
                        if ((tabuleiro[oy + 2 * direcao][ox + 2] == null) || ((oy + 2 * direcao) == origY && (ox + 2) == origX)) {
                            if (!anterior.contains("" + ox + "" + oy + ":" + (ox + 2) + "" + (oy + 2 * direcao))) {
                                String novo = anterior + ":" + (ox + 2) + "" + (oy + 2 * direcao);
                                caminhos.add(novo);
                                calcDist(oy + (2 * direcao), ox + 2, oy, ox, false, novo);
                            }
                        }
                    }
                }
                if ((ox - 2) > -1 && !((ox - 2) == antX && (oy + 2 * direcao) == antY) && tabuleiro[oy + (1 * direcao)][ox - 1] != null) {
                    if (tabuleiro[oy + (1 * direcao)][ox - 1].getCor() == !jogadorDaVez) {
                        if ((tabuleiro[oy + 2 * direcao][ox - 2] == null) || ((oy + 2 * direcao) == origY && (ox - 2) == origX)) {
                            if (!anterior.contains("" + ox + "" + oy + ":" + (ox - 2) + "" + (oy + 2 * direcao))) {
                                String novo = anterior + ":" + (ox - 2) + "" + (oy + 2 * direcao);
                                caminhos.add(novo);
                                calcDist(oy + (2 * direcao), ox - 2, oy, ox, false, novo);
                            }
                        }
                    }
                }

            }
        }

    }

    //Procura capturas da dama nas quatro diagonais
    public void calcDistDama(int oy, int ox, int antY, int antX, String anterior, int diagonal) {
        // enable holds up-right, up-left, down-right and down-left, in that order. diagonal names
        // the direction just travelled so its reverse is skipped: an up-right hop passes 4,
        // blocking down-left, and 3, 2 and 1 block down-right, up-left and up-right. The first
        // call passes 0, so no direction is skipped.
        boolean[] enable = new boolean[4];
        for (int i = 0; i < enable.length; i++) {
            enable[i] = true;
        }
        int k, i;
        // The jumped piece sits 1+k squares away and the landing 2+k+i squares away. With k=1,
        // i=2, going up-right from column 0, row 7, it tests the piece at (2,5) and the landing at
        // (4,3).
        for (k = 0; k < 7; k++) {
            for (i = 0; i < 7; i++) {
                if ((oy - (2 + k + i) > -1 && oy - (2 + k + i) < 8) && (oy - (1 + k) > -1)) {
                    if ((ox + (2 + k + i) < 8) && (ox + (1 + k) < 8) && !(((ox + (2 + k + i)) == antX && (oy - (2 + k + i)) == antY)) && enable[0] && diagonal != 1) {
                        if (tabuleiro[oy - (1 + k)][ox + (1 + k)] != null) {
                            if (tabuleiro[oy - (1 + k)][ox + (1 + k)].getCor() == !jogadorDaVez
                                    && ((tabuleiro[oy - (2 + k + i)][ox + (2 + k + i)] == null) || ((oy - (2 + k + i)) == origY && (ox + (2 + k + i)) == origX))) {
                                // Same repeated-hop guard as calcDist, which keeps the recursion
                                // from cycling.
                                if (!anterior.contains("" + ox + "" + oy + ":" + (ox + (2 + k + i)) + "" + (oy - (2 + k + i)))) {
                                    String novo = anterior + ":" + (ox + (2 + k + i)) + "" + (oy - (2 + k + i));
                                    caminhos.add(novo);
                                    calcDistDama((oy - (2 + k + i)), ox + (2 + k + i), oy, ox, novo, 4);
                                }
                            } else {
                                // An own piece, or an opponent piece whose landing is occupied,
                                // closes this diagonal for all later k and i in this call.
                                enable[0] = false;
                            }
                        }
                    }
                    if ((ox - (2 + k + i) > -1) && (ox - (1 + k) > -1) && !(((ox - (2 + k + i)) == antX && (oy - (2 + k + i)) == antY)) && enable[1] && diagonal != 2) {
                        if (tabuleiro[oy - (1 + k)][ox - (1 + k)] != null) {
                            if (tabuleiro[oy - (1 + k)][ox - (1 + k)].getCor() == !jogadorDaVez
                                    && ((tabuleiro[oy - (2 + k + i)][ox - (2 + k + i)] == null) || ((oy - (2 + k + i)) == origY && (ox - (2 + k + i)) == origX))) {
                                if (!anterior.contains("" + ox + "" + oy + ":" + (ox - (2 + k + i)) + "" + (oy - (2 + k + i)))) {
                                    String novo = anterior + ":" + (ox - (2 + k + i)) + "" + (oy - (2 + k + i));
                                    caminhos.add(novo);
                                    calcDistDama((oy - (2 + k + i)), (ox - (2 + k + i)), oy, ox, novo, 3);
                                }
                            } else {
                                enable[1] = false;
                            }
                        }
                    }
                }
                if (oy + (2 + k + i) > -1 && oy + (2 + k + i) < 8 && (oy + (1 + k) < 8)) {
                    if ((ox + (2 + k + i) < 8) && (ox + (1 + k) < 8) && !(((ox + (2 + k + i)) == antX && (oy + (2 + k + i)) == antY)) && enable[2] && diagonal != 3) {
                        if (tabuleiro[oy + (1 + k)][ox + (1 + k)] != null) {
                            if (tabuleiro[oy + (1 + k)][ox + (1 + k)].getCor() == !jogadorDaVez
                                    && ((tabuleiro[oy + (2 + k + i)][ox + (2 + k + i)] == null) || ((oy + (2 + k + i)) == origY && (ox + (2 + k + i)) == origX))) {
                                if (!anterior.contains("" + ox + "" + oy + ":" + (ox + (2 + k + i)) + "" + (oy + (2 + k + i)))) {
                                    String novo = anterior + ":" + (ox + (2 + k + i)) + "" + (oy + (2 + k + i));
                                    caminhos.add(novo);
                                    calcDistDama((oy + (2 + k + i)), (ox + (2 + k + i)), oy, ox, novo, 2);
                                }
                            } else {
                                enable[2] = false;
                            }
                        }
                    }
                    if ((ox - (2 + k + i) > -1) && (ox - (1 + k) > -1) && !(((ox - (2 + k + i)) == antX && (oy + (2 + k + i)) == antY)) && enable[3] && diagonal != 4) {
                        if (tabuleiro[oy + (1 + k)][ox - (1 + k)] != null) {
                            if (tabuleiro[oy + (1 + k)][ox - (1 + k)].getCor() == !jogadorDaVez
                                    && ((tabuleiro[oy + (2 + k + i)][ox - (2 + k + i)] == null) || ((oy + (2 + k + i)) == origY && (ox - (2 + k + i)) == origX))) {
                                if (!anterior.contains("" + ox + "" + oy + ":" + (ox - (2 + k + i)) + "" + (oy + (2 + k + i)))) {
                                    String novo = anterior + ":" + (ox - (2 + k + i)) + "" + (oy + (2 + k + i));
                                    caminhos.add(novo);
                                    calcDistDama((oy + (2 + k + i)), (ox - (2 + k + i)), oy, ox, novo, 1);
                                }
                            } else {
                                enable[3] = false;
                            }
                        }
                    }
                }
            }
        }
    }
}
