/*
 * Integration tests that run a real Servidor on a free port and drive it through two socket
 * clients exchanging Mensagem objects. inicia connects white first and black second and checks
 * that both receive the opponent's name and their side. The tests then check that a third client
 * is refused, that moves are relayed and turns enforced, that capture paths are answered, the
 * draw, resign and rematch flow, and how leaving is handled. nadaMaisChegou shows that no
 * unexpected message arrived by exchanging chat lines.
 */
package classes;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.jupiter.api.Test;

class ServidorTest {

    private static class Cliente {
        private Socket s;
        private ObjectOutputStream saida;
        private ObjectInputStream entrada;

        Cliente(int porta) throws Exception {
            // Retries refused connections up to 51 times, 50 ms apart, because the server binds
            // its port on its own thread.
            for (int i = 0; s == null; i++) {
                try {
                    s = new Socket("localhost", porta);
                } catch (ConnectException ex) {
                    if (i == 50)
                        throw ex;
                    Thread.sleep(50);
                }
            }
            // A five-second read timeout turns a missing message into a test failure instead of a
            // hang.
            s.setSoTimeout(5000);
            // O servidor lê primeiro
            saida = new ObjectOutputStream(s.getOutputStream());
            saida.flush();
            entrada = new ObjectInputStream(s.getInputStream());
        }

        void envia(int codigo, String texto, boolean jogador) throws IOException {
            saida.writeObject(new Mensagem(codigo, texto, jogador, null));
            saida.flush();
        }

        void move(int ox, int oy, int dx, int dy, boolean jogador) throws IOException {
            saida.writeObject(new Mensagem(50, ox, oy, dx, dy, null, jogador, 0));
            saida.flush();
        }

        Mensagem le(int codigo) throws Exception {
            Mensagem m = (Mensagem) entrada.readObject();
            // Every read checks the expected code, so an unexpected message fails the test.
            assertEquals(codigo, m.codigo);
            return m;
        }
    }

    private Cliente branco;
    private Cliente preto;

    // nomeDoPretoAntes: o segundo a conectar manda o nome antes do primeiro
    private int inicia(boolean nomeDoPretoAntes) throws Exception {
        int porta;
        // Binding to port 0 picks a free port, which is then released for the server to use.
        try (ServerSocket livre = new ServerSocket(0)) {
            porta = livre.getLocalPort();
        }
        new Servidor(porta).start();
        branco = new Cliente(porta);
        if (!nomeDoPretoAntes)
            branco.envia(15, "ana", false);
        Thread.sleep(300); // o servidor junta os dois quando o segundo entra
        preto = new Cliente(porta);
        preto.envia(15, "bia", false);
        if (nomeDoPretoAntes) {
            Thread.sleep(300);
            branco.envia(15, "ana", false);
        }
        // The first client to connect is white and the second black, and each learns the other's
        // name.
        Mensagem m = branco.le(15);
        assertEquals("bia", m.texto);
        assertTrue(m.jogador);
        m = preto.le(15);
        assertEquals("ana", m.texto);
        assertFalse(m.jogador);
        return porta;
    }

    // Cada jogador recebe o chat do outro a seguir, logo nada mais lhe chegou antes
    private void nadaMaisChegou() throws Exception {
        branco.envia(100, "oi", true);
        assertEquals("oi", preto.le(100).texto);
        preto.envia(100, "olá", false);
        assertEquals("olá", branco.le(100).texto);
    }

    @Test
    void doisEntramETerceiroRecusado() throws Exception {
        Cliente terceiro = new Cliente(inicia(true));
        terceiro.le(30);
    }

    @Test
    void jogadasECapturaPendente() throws Exception {
        inicia(false);
        // White's request for capture paths gets no reply when there is none, and black's move out
        // of turn is ignored; nadaMaisChegou confirms that neither produced a message.
        branco.envia(85, "", true); // sem captura, sem resposta
        preto.move(5, 2, 4, 3, false); // fora da vez
        nadaMaisChegou();

        branco.move(2, 5, 3, 4, true);
        // A valid move is broadcast to both players with the whole board; jogador false means
        // black is now to move.
        for (Cliente c : List.of(branco, preto)) {
            Mensagem m = c.le(50);
            assertFalse(m.jogador);
            assertNotNull(m.tabuleiro[4][3]);
            assertNull(m.tabuleiro[5][2]);
        }
        preto.envia(85, "", false);
        preto.move(5, 2, 4, 3, false);
        branco.le(50);
        preto.le(50);

        branco.envia(85, "", true);
        // Black's step to (4, 3) leaves that piece capturable from (3, 4), so the path reply is
        // 34:52.
        assertEquals(List.of("34:52"), branco.le(85).maiorCaminho);
        nadaMaisChegou();
        branco.move(3, 4, 5, 2, true);
        assertEquals(1, preto.le(50).pecasComidas);
        branco.le(50);
    }

    @Test
    void empateDesistenciaEJogarNovamente() throws Exception {
        inicia(false);
        // A draw offer goes only to the opponent and does not stop play.
        branco.envia(215, "ana", true);
        preto.le(215);
        branco.move(2, 5, 3, 4, true);
        branco.le(50);
        preto.le(50);

        for (int codigo : new int[]{230, 250}) {
            preto.envia(codigo, "bia", false);
            branco.le(codigo);
            // o jogo recomeçou: as brancas voltam a mover a partir do início
            branco.envia(85, "", true);
            // The step to (1, 4) and the empty (3, 4) square show that the board went back to the
            // start after both 230 and 250.
            branco.move(2, 5, 1, 4, true);
            assertNull(preto.le(50).tabuleiro[4][3]);
            branco.le(50);
        }

        branco.envia(200, "ana", true);
        // A rematch needs both players: after white's 200 nothing arrives until black also sends
        // 200.
        nadaMaisChegou();
        preto.envia(200, "bia", false);
        branco.le(200);
        preto.le(200);
    }

    @Test
    void sairAvisaOOutroEOPrimeiroFechaOServidor() throws Exception {
        int porta = inicia(false);
        preto.envia(10, "bia saiu", false);
        // The player who leaves gets 10 back, while the opponent receives the leave text as chat.
        preto.le(10);
        assertEquals("bia saiu", branco.le(100).texto);

        preto = new Cliente(porta); // o servidor segue aceitando
        branco.envia(10, "ana saiu", true);
        branco.le(10);
        Thread.sleep(300);
        // When the first player leaves, the server stops and the port refuses connections.
        assertThrows(ConnectException.class, () -> new Socket("localhost", porta).close());
    }
}
