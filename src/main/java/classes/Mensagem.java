/*
 * Serializable record passed between the game's parts. One constructor builds a text message
 * carrying capture paths; the other builds a move with coordinates, board, side and capture count.
 */
package classes;

import java.io.Serializable;
import java.util.ArrayList;

public class Mensagem implements Serializable{
    public int codigo;
    public String texto;
    public int origemX, origemY;
    public int destinoX, destinoY;
    public int pecasComidas;
    public Pecas[][] tabuleiro;
    public boolean jogador;
    public ArrayList<String> maiorCaminho;

    /**
     * Text form: coordinates -1, no board and zero captures.
     */
    public Mensagem(int cod, String t, boolean jog, ArrayList<String> mCaminho){
        codigo = cod;
        texto = t;
        origemX = -1;
        origemY = -1;
        destinoX = -1;
        destinoY = -1;
        tabuleiro = null;
        jogador = jog;
        maiorCaminho = mCaminho;
        pecasComidas = 0;
    }
    
    /**
     * Move form: empty text and no path list.
     */
    public Mensagem(int cod, int ox, int oy, int dx, int dy, Pecas[][] tab, boolean jog, int peComidas){
        codigo = cod;
        texto = "";
        origemX = ox;
        origemY = oy;
        destinoX = dx;
        destinoY = dy;
        tabuleiro = tab;
        jogador = jog;
        maiorCaminho = null;
        pecasComidas = peComidas;
    }
}
