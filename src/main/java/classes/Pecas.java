/*
 * Serializable checkers piece: a colour flag (true for the side starting on rows 5 to 7), a queen
 * flag and the image drawn for it. Being Serializable lets boards of pieces travel inside
 * Mensagem.
 */
package classes;

import java.io.Serializable;

import javax.swing.ImageIcon;

public class Pecas implements Serializable{

    private ImageIcon peca;
    private boolean cor;
    private boolean rainha;

    public Pecas(boolean c){
        cor = c;
        rainha = false;
        if (cor){
            peca = new ImageIcon(getClass().getResource("resources/PecaBranca.png"));
        }
        else{
            peca = new ImageIcon(getClass().getResource("resources/PecaPreta.png"));
        }
    }

    public boolean getCor(){
        return cor;
    }

    /**
     * Promotion is one-way: the flag is never reset, and the image switches to the queen image for
     * the piece's colour.
     */
    public void setRainha(){
        rainha = true;
        if(cor){
            peca = new ImageIcon(getClass().getResource("resources/DamaBranca.png"));
        }
        else{
            peca = new ImageIcon(getClass().getResource("resources/DamaPreta.png"));
        }        
    }

    public boolean isRainha(){
        return rainha;
    }

    // Imagem da peça
    public ImageIcon getImageIcon(){
        return peca;
    }

    public int getWidth(){
        return peca.getIconWidth();
    }

    public int getHeight(){
        return peca.getIconHeight();
    }
}
