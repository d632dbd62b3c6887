/*
 * Draws the board and turns the local player's clicks into requests, with the parent Principal
 * carrying data to and from the game. setJogador fixes which side this panel plays and builds the
 * opening board; nothing is drawn before it runs. setSelecao receives capture paths to highlight.
 * mover turns clicks into a selection or a request sent with code 50. atualiza installs the board
 * received after a move and sends code 85 when it becomes this side's turn.
 */
package classes;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

//Painel
public class Painel extends JPanel {
    /**
     * Colour of the next square drawn. It persists between paints and still gives the same pattern
     * each time, because a full board toggles it 72 times, an even count.
     */
    private boolean preenchido;
    
    private Pecas[][] tabuleiro;
    private ImageIcon selecao;
    private ImageIcon destino;
    private ImageIcon opcao;
    /**
     * Square size in pixels; board coordinates are multiplied by it when drawing.
     */
    private int tQuadro;
    
    private int selX;
    private int selY;
    private boolean jogadorDaVez;
    private Principal pai;
    /**
     * Side this panel plays; clicks act only when it equals jogadorDaVez.
     */
    private boolean jogador;
    private boolean inicio;
    private boolean fim;
    /**
     * Set when a path of the selected piece ends on its own square; the next click then sends the
     * move even onto an occupied square.
     */
    private boolean loop;
    /**
     * Capture paths as "xy:xy" strings; the first square of each is highlighted as a piece that
     * can capture.
     */
    private ArrayList<String> selecionadas;
    /**
     * Final squares "xy" of the paths that start at the selected piece.
     */
    private ArrayList<String> destinos;
    private Random r;
    
    //Construtor
    public Painel(Principal p){
        pai = p;
        
        tQuadro = 50;
        preenchido = false;
        inicio = false;

        selecao = new ImageIcon(getClass().getResource("resources/selecao.png"));
        destino = new ImageIcon(getClass().getResource("resources/destino.png"));
        opcao = new ImageIcon(getClass().getResource("resources/opcoes.png"));        
    }

    /**
     * Builds the same opening layout as Logica.reiniciar and clears the selection; selX -1 means
     * nothing is selected.
     */
    public void inicializa(){
        tabuleiro  = new Pecas[8][8];

        for (int lin = 0; lin < 8; lin++){
            boolean cor = false;
            if (lin > 4)
                cor = true;
            for (int col = 0; col < 8; col++){
                if (lin !=3 && lin !=4)
                    if ((lin%2 == 0 && col%2 == 1) || (lin%2 == 1 && col%2 == 0))
                        tabuleiro[lin][col] = new Pecas(cor);
            }
        }
        selecionadas = new ArrayList<>();
        destinos = new ArrayList<>();
        jogadorDaVez = true;
        loop = false;
        selX = -1;
        selY = -1;
        pai.getTimer().start();
    }

    @Override
    public void paint(Graphics g){
        super.paint(g);
        if (inicio){
            desenharTabuleiro(g);
            preencherPecas(g);
            
            if (selecionadas.size() > 0){
                for (String sel : selecionadas)
                    g.drawImage(opcao.getImage(), Integer.parseInt(sel.substring(0, 1))*tQuadro, Integer.parseInt(sel.substring(1, 2))*tQuadro, this);
            }
            
            if (selX != -1)
                g.drawImage(selecao.getImage(), selX*tQuadro, selY*tQuadro, this);
            if (destinos.size() > 0){
                for (String ca : destinos)
                    g.drawImage(destino.getImage(), Integer.parseInt(ca.substring(0, 1))*tQuadro, Integer.parseInt(ca.substring(1))*tQuadro, this);
            }
        }
    }

    //Desenha o tabuleiro de acordo com o tamanho do quadrado
    public void desenharTabuleiro(Graphics g){
        // i runs across columns and j down rows. The extra toggle after each column makes columns
        // start on opposite colours, so the square at column c, row r is black when c + r is odd,
        // where pieces are placed.
        for (int i = 0; i < tQuadro*8; i += tQuadro){
            for (int j = 0; j < tQuadro*8; j += tQuadro){
                if (!preenchido){
                    g.setColor(Color.WHITE);
                    g.fillRect(i, j, tQuadro, tQuadro);
                }
                else{
                    g.setColor(Color.BLACK);
                    g.fillRect(i, j, tQuadro, tQuadro);
                }
                preenchido = !preenchido;
            }
            preenchido = !preenchido;
        }
    }

    //Move
    public void mover(int x, int y){
        // Clicking an own piece on this side's turn selects it, unless a loop capture is pending.
        // Otherwise a click with a selection asks the parent to send origin selX/selY and
        // destination x/y.
        if (tabuleiro[y][x] != null && !loop){
            if (tabuleiro[y][x].getCor() == jogadorDaVez && jogadorDaVez == jogador){
                if (selecionadas.size() > 0){
                    destinos.clear();
                    for (String sel : selecionadas){
                        if (x == Integer.parseInt(sel.substring(0,1)) && y == Integer.parseInt(sel.substring(1,2))){
                            // The last two characters of a path are its final column and row.
                            String destX = sel.substring(sel.length()-2, sel.length()-1);
                            String destY = sel.substring(sel.length()-1, sel.length());
                            destinos.add(destX+destY);
                            if (Integer.parseInt(destX) == x && Integer.parseInt(destY) == y)
                                loop = true;
                        }
                    }
                }
                selX = x;
                selY = y;
                repaint();
            }
        }
        else{
            // An empty square, or a pending loop, makes the clicked square the destination.
            if ((tabuleiro[y][x] == null || loop) && selX != -1){
                pai.enviaDados(50, "", selX, selY, x, y, jogador);
            }
        }
    }

    public void preencherPecas(Graphics g){
        for (int lin = 0; lin < 8; lin++)
                for (int col = 0; col < 8; col++){
                    if (tabuleiro[lin][col] != null)
                        g.drawImage(tabuleiro[lin][col].getImageIcon().getImage(), tQuadro*col, tQuadro*lin, this);
                }
    }

    //Atualiza o valor do tabuleiro
    public void atualiza(int ox, int oy, int dx, int dy, boolean jDaVez, Pecas[][] p, int pComidas){
        // Replaces the board with the one received, drops the selection and paths, and reports the
        // move with the negated turn value.
        pai.setRButton(jDaVez);
        selX = -1;
        destinos.clear();
        tabuleiro = p;
        jogadorDaVez = jDaVez;
        loop = false;
        selecionadas.clear();
        repaint();

        pai.escreverCaminho(ox, oy, dx, dy, !jDaVez, pComidas);
        repaint();
        
        // Sends code 85 only when the incoming turn is this side's.
        if (jogadorDaVez == jogador)
            pai.enviaDados(85, "", -1, -1, -1, -1, jogador);
    }
    
    //Recebe os caminhos
    public void setSelecao(ArrayList<String> sel){
        selecionadas = sel;
        repaint();
    }
    
    public void setJogador(boolean jog){
        jogador = jog;
        inicio = true;
        inicializa();
        repaint();
    }
    
    public boolean getJogador(){ return jogador;}
    
    public boolean getInicio(){ return inicio;}
}
