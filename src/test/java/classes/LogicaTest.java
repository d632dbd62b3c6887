/*
 * Unit tests of the draughts rules in Logica. Positions are built by clearing the default board
 * and placing pieces, testa is called before moving to compute the mandatory capture paths, and
 * mover returns 0 for an accepted move and 1 for a refused one. The cases cover a simple move and
 * the change of turn, refused moves leaving everything unchanged, mandatory capture, the
 * longest-path rule, crowning, and queens moving and capturing along a diagonal.
 */
package classes;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class LogicaTest {

    // Esvazia o tabuleiro da Logica e põe as peças dadas: {coluna, linha, cor (1 branca)}
    private static Logica posicao(int[]... pecas) {
        // A fresh Logica is used so that white is to move; only the board cells are replaced.
        Logica l = new Logica();
        Pecas[][] t = l.getTabuleiro();
        for (Pecas[] linha : t)
            java.util.Arrays.fill(linha, null);
        for (int[] p : pecas)
            t[p[1]][p[0]] = new Pecas(p[2] == 1);
        return l;
    }

    @Test
    void movimentoSimplesPassaAVez() {
        Logica l = new Logica();
        // The opening position has no capture, so testa returns an empty list and the diagonal
        // step from (2, 5) to (3, 4) is accepted.
        assertTrue(l.testa().isEmpty());
        assertEquals(0, l.mover(2, 5, 3, 4));
        assertNull(l.getTabuleiro()[5][2]);
        assertTrue(l.getTabuleiro()[4][3].getCor());
        assertFalse(l.getJogadorDaVez());
    }

    @Test
    void movimentosInvalidosNaoMudamNada() {
        Logica l = posicao(new int[]{2, 5, 1}, new int[]{3, 4, 1}, new int[]{6, 1, 0});
        Pecas peca = l.getTabuleiro()[5][2];
        l.testa();
        assertEquals(1, l.mover(2, 5, 3, 6)); // para trás
        assertEquals(1, l.mover(2, 5, 2, 3)); // fora da diagonal
        assertEquals(1, l.mover(2, 5, 2, 4)); // casa clara
        assertEquals(1, l.mover(2, 5, 3, 4)); // casa ocupada
        assertEquals(1, l.mover(0, 5, 1, 4)); // origem vazia
        assertEquals(1, l.mover(6, 1, 5, 2)); // peça do adversário
        // After six refusals the same piece object is still in place, no target square was filled
        // and white is still to move.
        assertSame(peca, l.getTabuleiro()[5][2]);
        assertNull(l.getTabuleiro()[2][5]);
        assertNull(l.getTabuleiro()[6][3]);
        assertNull(l.getTabuleiro()[3][2]);
        assertTrue(l.getJogadorDaVez());
    }

    @Test
    void capturaObrigatoria() {
        Logica l = posicao(new int[]{2, 5, 1}, new int[]{3, 4, 0});
        // Paths list column-row pairs: 25:43 jumps from (2, 5) over (3, 4) to (4, 3), and a plain
        // step to (1, 4) is then refused because capture is mandatory.
        assertEquals(List.of("25:43"), l.testa());
        assertEquals(1, l.mover(2, 5, 1, 4));
        assertEquals(0, l.mover(2, 5, 4, 3));
        assertNull(l.getTabuleiro()[4][3]);
        assertNull(l.getTabuleiro()[5][2]);
        assertNotNull(l.getTabuleiro()[3][4]);
        assertEquals(1, l.getPecasComidas());
    }

    @Test
    void sóOCaminhoMaisLongoÉAceito() {
        Logica l = posicao(new int[]{2, 5, 1}, new int[]{3, 4, 0}, new int[]{5, 2, 0},
                new int[]{7, 6, 1}, new int[]{6, 5, 0});
        assertEquals(List.of("25:43:61"), l.testa());
        // The single capture by the piece at (7, 6) and a stop halfway at (4, 3) are both refused;
        // only the full two-capture path to (6, 1) is taken, which leaves the black piece at (6,
        // 5) on the board.
        assertEquals(1, l.mover(7, 6, 5, 4));
        assertEquals(1, l.mover(2, 5, 4, 3));
        assertEquals(0, l.mover(2, 5, 6, 1));
        assertNull(l.getTabuleiro()[4][3]);
        assertNull(l.getTabuleiro()[2][5]);
        assertNotNull(l.getTabuleiro()[5][6]);
        assertNotNull(l.getTabuleiro()[1][6]);
        assertEquals(2, l.getPecasComidas());

        // dois caminhos entre as mesmas casas cruzam as mesmas peças: conta-se cada uma uma vez
        l = posicao(new int[]{3, 6, 1}, new int[]{2, 5, 0}, new int[]{4, 5, 0},
                new int[]{2, 3, 0}, new int[]{4, 3, 0});
        // The loop around four pieces is found in both directions and ends on its starting square,
        // so origin and destination are equal.
        assertEquals(List.of("36:54:32:14:36", "36:14:32:54:36"), l.testa());
        assertEquals(0, l.mover(3, 6, 3, 6));
        assertEquals(4, l.getPecasComidas());
        assertNull(l.getTabuleiro()[3][2]);
        assertNull(l.getTabuleiro()[5][4]);
    }

    @Test
    void coroaNaUltimaLinha() {
        Logica l = posicao(new int[]{2, 1, 1}, new int[]{3, 6, 0});
        l.testa();
        // White is crowned on row 0 and black on row 7.
        assertEquals(0, l.mover(2, 1, 1, 0));
        assertTrue(l.getTabuleiro()[0][1].isRainha());
        l.testa();
        assertEquals(0, l.mover(3, 6, 4, 7));
        assertTrue(l.getTabuleiro()[7][4].isRainha());

        // coroação ao fim de uma captura
        l = posicao(new int[]{3, 2, 1}, new int[]{2, 1, 0});
        l.testa();
        assertEquals(0, l.mover(3, 2, 1, 0));
        assertTrue(l.getTabuleiro()[0][1].isRainha());
    }

    @Test
    void damaAndaECapturaPelaDiagonal() {
        Logica l = posicao(new int[]{0, 7, 1}, new int[]{7, 0, 0});
        l.getTabuleiro()[7][0].setRainha();
        // The only black piece sits in the far corner with no square behind it, so there is no
        // capture and the queen may slide several squares to (5, 2).
        assertTrue(l.testa().isEmpty());
        assertEquals(1, l.mover(0, 7, 7, 0)); // casa ocupada
        assertEquals(1, l.mover(0, 7, 0, 7)); // a própria casa
        assertEquals(0, l.mover(0, 7, 5, 2));
        assertNotNull(l.getTabuleiro()[2][5]);

        l = posicao(new int[]{0, 7, 1}, new int[]{3, 4, 0});
        l.getTabuleiro()[7][0].setRainha();
        // A queen may land on any empty square past the captured piece, which gives four paths;
        // the non-capturing step to (1, 6) is refused.
        assertEquals(List.of("07:43", "07:52", "07:61", "07:70"), l.testa());
        assertEquals(1, l.mover(0, 7, 1, 6));
        assertEquals(0, l.mover(0, 7, 6, 1));
        assertNull(l.getTabuleiro()[4][3]);
        assertTrue(l.getTabuleiro()[1][6].isRainha());
        assertEquals(1, l.getPecasComidas());
    }
}
