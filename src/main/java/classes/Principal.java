/*
 * Builds the client window for a two-player networked draughts game: an 8x8 board panel,
 * connection fields, a turn indicator, the score, a clock, the move list and a chat box. "Criar
 * jogo" starts a Servidor on the typed port and then connects to it, while "Conectar" joins a
 * running one. Once connected, a background thread reads Mensagem objects and hands each one to
 * trata on the Swing thread, which acts on its numeric code; every outgoing message goes through
 * enviaDados. The field saida also serves as the connected flag: while it is null nothing is sent,
 * and fechaConexao clears it before closing the socket.
 */
package classes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

//Janela do jogador: liga o Painel ao servidor
public class Principal extends JFrame {
    private Painel painel;
    private Timer timer;
    /**
     * Elapsed seconds of the current game, advanced by the timer and zeroed by novoJogo.
     */
    private int segundos;
    private JLabel lTempo;
    private JLabel lAdversario;
    private JLabel lPlacar;
    private JTextField tNome;
    private JTextField tEndereco;
    private JTextField tPorta;
    private JTextField tMensagem;
    private JTextArea chat;
    private DefaultListModel<String> jogadas;
    private JRadioButton rBrancas;
    private JRadioButton rPretas;
    private JButton bCriar;
    private JButton bConectar;
    /**
     * Running totals of pieces captured by each colour in this game, fed by escreverCaminho;
     * either total reaching 12 ends the game.
     */
    private int comidasBrancas;
    private int comidasPretas;
    private Socket conexao;
    /**
     * Stream to the server, null whenever there is no live connection; enviaDados, enviaChat,
     * desistir, sair and recebe all test it to know whether they are connected.
     */
    private ObjectOutputStream saida;

    public Principal() {
        super("Damas");
        painel = new Painel(this);
        painel.setPreferredSize(new Dimension(400, 400));
        painel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The board is 400 pixels square with 50-pixel squares, so dividing by 50 gives
                // column and row 0 to 7, and a press at (175, 320) becomes mover(3, 6); presses
                // are ignored while getInicio is false or when they fall outside the board.
                if (painel.getInicio() && e.getX() < 400 && e.getY() < 400)
                    painel.mover(e.getX() / 50, e.getY() / 50);
            }
        });
        // Ticks once a second; this class only stops it, and getTimer exposes it to other code.
        timer = new Timer(1000, e -> {
            segundos++;
            mostraTempo();
        });

        tNome = new JTextField("Jogador", 10);
        tEndereco = new JTextField("localhost", 10);
        tPorta = new JTextField("5000", 5);
        bCriar = new JButton("Criar jogo");
        bCriar.addActionListener(e -> criar());
        bConectar = new JButton("Conectar");
        bConectar.addActionListener(e -> entrar(true));
        JPanel conexaoPainel = new JPanel(new GridLayout(4, 2));
        conexaoPainel.add(new JLabel("Nome:"));
        conexaoPainel.add(tNome);
        conexaoPainel.add(new JLabel("Servidor:"));
        conexaoPainel.add(tEndereco);
        conexaoPainel.add(new JLabel("Porta:"));
        conexaoPainel.add(tPorta);
        conexaoPainel.add(bCriar);
        conexaoPainel.add(bConectar);

        // Só mostram de quem é a vez
        rBrancas = new JRadioButton("Brancas");
        rPretas = new JRadioButton("Pretas");
        ButtonGroup grupo = new ButtonGroup();
        grupo.add(rBrancas);
        grupo.add(rPretas);
        rBrancas.setEnabled(false);
        rPretas.setEnabled(false);
        lAdversario = new JLabel("Adversário: -");
        lPlacar = new JLabel();
        lTempo = new JLabel();
        // Fills the labels with zero counts and 00:00 before layout.
        atualizaPlacar();
        mostraTempo();
        JPanel vez = new JPanel();
        vez.add(new JLabel("Vez:"));
        vez.add(rBrancas);
        vez.add(rPretas);

        JButton bEmpate = new JButton("Propor empate");
        // Offers a draw by sending code 215 with the player's name; the opponent answers either
        // with 230 or with a chat line.
        bEmpate.addActionListener(e -> enviaDados(215, tNome.getText(), -1, -1, -1, -1, painel.getJogador()));
        JButton bDesistir = new JButton("Desistir");
        bDesistir.addActionListener(e -> desistir());
        JButton bSair = new JButton("Sair");
        bSair.addActionListener(e -> sair());
        JPanel botoes = new JPanel();
        botoes.add(bEmpate);
        botoes.add(bDesistir);
        botoes.add(bSair);

        JPanel lateral = new JPanel();
        lateral.setLayout(new BoxLayout(lateral, BoxLayout.Y_AXIS));
        lateral.add(conexaoPainel);
        lateral.add(lAdversario);
        lateral.add(vez);
        lateral.add(lPlacar);
        lateral.add(lTempo);
        lateral.add(botoes);
        jogadas = new DefaultListModel<String>();
        JScrollPane lista = new JScrollPane(new JList<String>(jogadas));
        lista.setPreferredSize(new Dimension(300, 150));
        lateral.add(lista);

        chat = new JTextArea(6, 40);
        chat.setEditable(false);
        tMensagem = new JTextField();
        tMensagem.addActionListener(e -> enviaChat());
        JButton bEnviar = new JButton("Enviar");
        bEnviar.addActionListener(e -> enviaChat());
        JPanel linha = new JPanel(new BorderLayout());
        linha.add(tMensagem, BorderLayout.CENTER);
        linha.add(bEnviar, BorderLayout.EAST);
        JPanel chatPainel = new JPanel(new BorderLayout());
        chatPainel.add(new JScrollPane(chat), BorderLayout.CENTER);
        chatPainel.add(linha, BorderLayout.SOUTH);

        add(painel, BorderLayout.WEST);
        add(lateral, BorderLayout.CENTER);
        add(chatPainel, BorderLayout.SOUTH);
        // Closing the window does not dispose it but goes through sair, so the server is told
        // first; the process exits when the reply 10 arrives, or at once when offline.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                sair();
            }
        });
        pack();
    }

    public Timer getTimer() {
        return timer;
    }

    //Hospeda: inicia o servidor e entra nele
    private void criar() {
        try {
            // Starts the server on the typed port, then tries to connect up to 20 times, 100 ms
            // apart (about two seconds), because the server opens its port on its own thread; only
            // the last failed attempt, i == 19, shows an error dialog.
            new Servidor(Integer.parseInt(tPorta.getText().trim())).start();
            tEndereco.setText("localhost");
            // O servidor abre a porta na sua própria thread
            for (int i = 0; i < 20 && !entrar(i == 19); i++)
                Thread.sleep(100);
        } catch (NumberFormatException | InterruptedException ex) {
            JOptionPane.showMessageDialog(this, "Porta inválida");
        }
    }

    private boolean entrar(boolean avisa) {
        try {
            // A bad host, a refused connection or a non-numeric port falls into the catch, which
            // resets saida so nothing is sent afterwards and returns false so criar can retry.
            Socket s = new Socket(tEndereco.getText().trim(), Integer.parseInt(tPorta.getText().trim()));
            // O servidor lê primeiro
            saida = new ObjectOutputStream(s.getOutputStream());
            // The flush pushes the object stream header out now, before this side blocks in the
            // ObjectInputStream constructor waiting for the server's header; otherwise both ends
            // would wait on each other.
            saida.flush();
            ObjectInputStream entrada = new ObjectInputStream(s.getInputStream());
            conexao = s;
            // Reading runs on its own thread so that blocking reads never freeze the Swing event
            // thread.
            new Thread(() -> recebe(entrada)).start();
            // Both buttons stay disabled until fechaConexao, so a second connection cannot be
            // opened over this one.
            bCriar.setEnabled(false);
            bConectar.setEnabled(false);
            chat.append("Conectado, aguardando adversário...\n");
            // Announces the player's name with code 15; the game starts only when code 15 comes
            // back carrying the opponent's name.
            enviaDados(15, tNome.getText(), -1, -1, -1, -1, false);
            return true;
        } catch (IOException | NumberFormatException ex) {
            saida = null;
            if (avisa)
                JOptionPane.showMessageDialog(this, "Não foi possível conectar: " + ex.getMessage());
            return false;
        }
    }

    //Lê as mensagens do servidor e as entrega à thread do Swing
    private void recebe(ObjectInputStream entrada) {
        try {
            while (true) {
                // Each message is passed to trata on the Swing thread, where all UI updates
                // happen.
                Mensagem m = (Mensagem) entrada.readObject();
                SwingUtilities.invokeLater(() -> trata(m));
                // Codes 10 (exit confirmed) and 30 (server full) end the session, so the loop
                // stops reading once it has queued them.
                if (m.codigo == 10 || m.codigo == 30)
                    break;
            }
        } catch (Exception ex) {
            // Any read failure ends up here, including the socket being closed by fechaConexao;
            // because fechaConexao nulls saida before closing, the notice appears only when the
            // connection dropped from the other side.
            SwingUtilities.invokeLater(() -> {
                if (saida != null)
                    chat.append("Conexão encerrada\n");
                fechaConexao();
            });
        }
    }

    private void trata(Mensagem m) {
        // Acts on the message code; codes not listed are ignored.
        switch (m.codigo) {
            case 15:
                // m.jogador carries this client's side, with true meaning white; it is stored in
                // the panel before novoJogo, which reads it to decide whether to request capture
                // paths.
                lAdversario.setText("Adversário: " + m.texto + " (você: " + (m.jogador ? "brancas)" : "pretas)"));
                painel.setJogador(m.jogador);
                novoJogo();
                break;
            case 30:
                fechaConexao();
                JOptionPane.showMessageDialog(this, "Servidor cheio");
                break;
            case 50:
                // Code 50 carries the move applied by the server together with the full board, the
                // side now to move and the number of pieces taken.
                painel.atualiza(m.origemX, m.origemY, m.destinoX, m.destinoY, m.jogador, m.tabuleiro, m.pecasComidas);
                break;
            case 85:
                // Code 85 brings back the capture paths computed for the side to move, and they
                // are handed to the panel.
                painel.setSelecao(m.maiorCaminho);
                break;
            case 100:
                chat.append(m.texto + "\n");
                break;
            case 200:
                novoJogo();
                break;
            case 215:
                // Accepting sends 230 and resets locally; refusing sends a chat line as code 100,
                // which the proposer sees and which is not echoed here.
                if (JOptionPane.showConfirmDialog(this, m.texto + " propõe empate. Aceita?", "Empate", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    enviaDados(230, tNome.getText(), -1, -1, -1, -1, painel.getJogador());
                    novoJogo();
                } else {
                    enviaDados(100, tNome.getText() + " recusou o empate", -1, -1, -1, -1, painel.getJogador());
                }
                break;
            case 230:
                novoJogo();
                JOptionPane.showMessageDialog(this, "Empate aceito. Novo jogo!");
                break;
            case 250:
                novoJogo();
                JOptionPane.showMessageDialog(this, m.texto + " desistiu. Você venceu!");
                break;
            case 10:
                fechaConexao();
                // Code 10 is the server's reply to sair, so the program exits here.
                System.exit(0);
                break;
        }
    }

    //Zera contagens, relógio e jogadas e recomeça o tabuleiro
    private void novoJogo() {
        timer.stop();
        segundos = 0;
        comidasBrancas = 0;
        comidasPretas = 0;
        jogadas.clear();
        atualizaPlacar();
        mostraTempo();
        painel.inicializa();
        // White moves first, so the radio buttons show white; below, only the white client sends
        // code 85 to ask for the opening capture paths.
        setRButton(true);
        painel.repaint();
        // Logica.testa precisa rodar antes do primeiro movimento
        if (painel.getJogador())
            enviaDados(85, "", -1, -1, -1, -1, true);
    }

    public void enviaDados(int codigo, String texto, int origemX, int origemY, int destinoX, int destinoY, boolean jogador) {
        // Does nothing while disconnected, so actions taken before connecting or after a drop are
        // silently dropped.
        if (saida == null)
            return;
        try {
            // Code 50 uses the coordinate constructor and ignores texto, while every other code
            // sends only the text and the side.
            if (codigo == 50)
                saida.writeObject(new Mensagem(codigo, origemX, origemY, destinoX, destinoY, null, jogador, 0));
            else
                saida.writeObject(new Mensagem(codigo, texto, jogador, null));
            saida.flush();
        } catch (IOException ex) {
            // A send failure is reported in the chat and closes the connection, which turns later
            // sends into no-ops.
            chat.append("Erro ao enviar: " + ex.getMessage() + "\n");
            fechaConexao();
        }
    }

    public void setRButton(boolean jogadorDaVez) {
        rBrancas.setSelected(jogadorDaVez);
        rPretas.setSelected(!jogadorDaVez);
    }

    public void escreverCaminho(int ox, int oy, int dx, int dy, boolean jogador, int pecasComidas) {
        // Captured pieces are credited to the side that moved.
        if (jogador)
            comidasBrancas += pecasComidas;
        else
            comidasPretas += pecasComidas;
        jogadas.addElement((jogador ? "Brancas: " : "Pretas: ") + ox + "," + oy + " -> " + dx + "," + dy
                + (pecasComidas > 0 ? " (comeu " + pecasComidas + ")" : ""));
        atualizaPlacar();
        // Twelve captures by either side end the game; for example, white at 11 capturing 2 more
        // reaches 13 and triggers it. The mover wins, and that is this player when its side
        // matches painel.getJogador().
        if (comidasBrancas >= 12 || comidasPretas >= 12) {
            timer.stop();
            String fim = (jogador ? "As brancas" : "As pretas") + " venceram! " + (jogador == painel.getJogador() ? "Você venceu." : "Você perdeu.");
            // Yes asks the server for a rematch with code 200; no leaves through sair.
            if (JOptionPane.showConfirmDialog(this, fim + " Jogar novamente?", "Fim de jogo", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                enviaDados(200, tNome.getText(), -1, -1, -1, -1, painel.getJogador());
            else
                sair();
        }
    }

    private void desistir() {
        // Resigning works only while connected and after the game has started; the opponent gets
        // 250 and this board resets at once.
        if (saida != null && painel.getInicio()) {
            enviaDados(250, tNome.getText(), -1, -1, -1, -1, painel.getJogador());
            novoJogo();
        }
    }

    private void enviaChat() {
        String texto = tMensagem.getText().trim();
        // Blank messages and messages typed while offline are dropped; the line is appended
        // locally because the server forwards chat only to the other player.
        if (!texto.isEmpty() && saida != null) {
            String linha = tNome.getText() + ": " + texto;
            enviaDados(100, linha, -1, -1, -1, -1, painel.getJogador());
            chat.append(linha + "\n");
            tMensagem.setText("");
        }
    }

    //Avisa o servidor; a resposta 10 fecha o programa
    private void sair() {
        // The leave text travels with code 10, so the opponent is told who left.
        enviaDados(10, tNome.getText() + " saiu", -1, -1, -1, -1, painel.getJogador());
        // Sem conexão não há resposta a esperar
        if (saida == null)
            System.exit(0);
    }

    private void fechaConexao() {
        // saida is cleared first, so enviaDados stops sending and recebe's error handler stays
        // silent for a close started here.
        saida = null;
        timer.stop();
        // Re-enabling the buttons lets the user create or join another game.
        bCriar.setEnabled(true);
        bConectar.setEnabled(true);
        try {
            if (conexao != null)
                conexao.close();
        } catch (IOException ex) {
        }
    }

    private void atualizaPlacar() {
        lPlacar.setText("Peças comidas - brancas: " + comidasBrancas + "  pretas: " + comidasPretas);
    }

    private void mostraTempo() {
        // Shows minutes and seconds, so 125 seconds becomes 02:05.
        lTempo.setText(String.format("Tempo: %02d:%02d", segundos / 60, segundos % 60));
    }

    public static void main(String[] args) {
        // The default locale is set before any window is built, and then the frame is created on
        // the Swing thread.
        Locale.setDefault(new Locale("pt", "BR"));
        SwingUtilities.invokeLater(() -> new Principal().setVisible(true));
    }
}
