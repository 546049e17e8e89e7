#!/usr/bin/env python3
"""Writes every resource the game loads, in its plainest working form, under
src/main/resources/ (layouts: shared/notes/resources.md).  Standard library only."""
import os, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
NAMES = 'ryu ken ehonda chunli blanka zangief guile dhalsim balrog vega sagat bison cammy thawk long dj'.split()
SHOWN = ['RYU', 'KEN', 'E.HONDA', 'CHUN LI', 'BLANKA', 'ZANGIEF', 'GUILE', 'DHALSIM', 'BALROG', 'VEGA',
         'SAGAT', 'M.BISON', 'CAMMY', 'T.HAWK', 'FEI LONG', 'DEE JAY']       # textLines, G2:39
# roundData (GameController.java): rows of B, C, D, E; A is always 52 and F 34.
ROWS = [(51, 89, 21, 22), (51, 89, 10, 10), (38, 62, 24, 31), (57, 98, 27, 31), (38, 60, 20, 23),
        (41, 73, 15, 25), (44, 83, 26, 40), (45, 68, 14, 25), (32, 60, 12, 30), (39, 69, 11, 14),
        (42, 75, 17, 18), (47, 86, 14, 18), (84, 211, 13, 15), (66, 194, 11, 13), (62, 154, 15, 14),
        (68, 185, 18, 16)]
# The image font (font_sm, the only one drawn) has cells for ASCII 32..126 and these (drawChar).
LATIN = set('¡°¿ÀÁÂÃÄÇÈÉÊËÌÍÎÏÑÒÓÔÕÖÙÚÛÜß')
made = []


def put(path, data):
    full = os.path.join(ROOT, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)
    made.append((path, len(data)))


def text(s):
    s = s.upper()            # lowercase shares the uppercase cells; accented lowercase has none
    bad = [c for c in s if not (' ' <= c <= '~' or c in LATIN)]
    assert not bad, (s, bad)
    return s


def utf_list(path, strings):  # DataInputStream.readUTF: u2 length + (modified) UTF-8
    out = b''
    for s in strings:
        b = text(s).encode('utf-8')
        out += struct.pack('>H', len(b)) + b
    put(path, out)


def png(path, w, h, outline=True):  # blank RGBA, transparent, optional grey 1-px frame
    rows = []
    for y in range(h):
        edge = outline and (y == 0 or y == h - 1)
        px = b''.join(b'\x80\x80\x80\xff' if outline and (edge or x == 0 or x == w - 1) else b'\0\0\0\0'
                      for x in range(w))
        rows.append(b'\0' + px)
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data) & 0xffffffff)
    put('/21/%s.png' % path, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
        + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))


def shorts(rows):
    return b''.join(struct.pack('>%dh' % len(r), *r) for r in rows)


# ---------------------------------------------------------------- texts
# Per language: gametext labels by index (unused indices stay ""), boot names/prompt, help pieces,
# fighter quotes and ending.  Meanings are read from where the code draws each index.
L = {}
L['en'] = dict(name='English', prompt='Select a language', g={
    1: 'SUPER STREET FIGHTER II~THE NEW CHALLENGERS~~', 2: '~~A fighting game for Java ME phones.~~Press 5 or the back key to return.',
    7: 'Beat every fighter on the world map to win. Win two rounds to take a match. Between matches, bonus stages earn extra points. Your progress is saved after every match.',
    8: 'Menu', 9: 'Play', 11: 'Continue', 13: 'Options', 14: 'High scores', 15: 'Help', 16: 'About', 17: 'More games', 18: 'Exit',
    21: 'Arcade', 22: 'Versus', 23: 'Back', 24: 'On', 25: 'Off', 26: 'Yes', 27: 'No', 28: 'OK', 29: 'Cancel',
    31: 'Difficulty', 32: 'Timer', 33: 'Music', 34: 'Volume', 35: 'Language', 36: 'Reset data',
    37: 'How to play', 38: 'Controls', 39: 'Menu keys', 40: 'Locked', 41: 'The link could not be opened. Visit this address:',
    42: 'Get ready!', 43: 'Bonus', 44: 'Stage', 45: 'Hit combo', 47: 'First attack', 48: 'Hi', 49: 'Round', 50: 'Fight!', 51: 'Go!',
    52: 'Time over', 53: 'wins', 54: 'You lose', 55: 'Draw game', 56: 'Double K.O.', 57: 'Perfect!', 58: 'Time', 60: 'Vitality',
    61: 'High scores', 62: '1st', 63: '2nd', 64: '3rd', 65: '4th', 66: '5th', 67: 'Score',
    68: 'Exit the game?', 69: 'Quit to the main menu?', 70: 'Pause', 71: 'Notice',
    72: 'A new game begins. Your progress is saved after every match.', 73: 'New game',
    74: 'Starting a new game erases your saved progress.', 75: 'No saved game found. Choose PLAY to start a new game.',
    76: 'Press the back key or a soft key during a fight to pause. See HELP for the controls.', 77: 'Play with music?',
    78: 'Erase your progress and high scores?', 79: 'Resume', 80: 'Main menu', 81: 'Exit game', 82: 'Please wait...',
    83: 'Thanks for playing', 84: 'Press OK', 85: 'to continue', 86: 'Congratulations!',
    87: "Beat the game on a higher difficulty to see your fighter's ending."},
    keys=['Jump left', 'Jump up', 'Jump right', 'Move left', 'Crouch', 'Move right', 'Light punch', 'Strong punch',
          'Fierce punch', 'Light kick', 'Strong kick', 'Fierce kick'],
    block='To block, hold the direction away from your opponent. Crouch to block low attacks.',
    menu=['Cursor up', 'Cursor down', 'Cursor left', 'Cursor right', 'Select'], back='The back key returns to the previous screen.',
    special='Special moves', quotes=['Train harder and come back!', 'Is that all you have?'],
    ending="%s has beaten every challenger and stands as the world's greatest street fighter. The journey ends here... for now.")
L['fr'] = dict(name='Français', prompt='Choisissez une langue', g={
    1: 'SUPER STREET FIGHTER II~THE NEW CHALLENGERS~~', 2: '~~Un jeu de combat pour téléphones Java ME.~~Appuyez sur 5 ou RETOUR pour revenir.',
    7: "Battez tous les combattants de la carte du monde pour gagner. Remportez deux rounds pour gagner un match. Entre les matchs, les stages bonus rapportent des points. La progression est sauvegardée après chaque match.",
    8: 'Menu', 9: 'Jouer', 11: 'Continuer', 13: 'Options', 14: 'Meilleurs scores', 15: 'Aide', 16: 'À propos', 17: 'Plus de jeux', 18: 'Quitter',
    21: 'Arcade', 22: 'Versus', 23: 'Retour', 24: 'Activé', 25: 'Désactivé', 26: 'Oui', 27: 'Non', 28: 'OK', 29: 'Annuler',
    31: 'Difficulté', 32: 'Chrono', 33: 'Musique', 34: 'Volume', 35: 'Langue', 36: 'Effacer données',
    37: 'Comment jouer', 38: 'Commandes', 39: 'Touches menu', 40: 'Verrouillé', 41: "Le lien n'a pas pu être ouvert. Visitez cette adresse :",
    42: 'En garde !', 43: 'Bonus', 44: 'Étape', 45: 'coups combo', 47: 'Première attaque', 48: 'Record', 49: 'Round', 50: 'Combattez !', 51: 'Partez !',
    52: 'Temps écoulé', 53: 'gagne', 54: 'Perdu', 55: 'Match nul', 56: 'Double K.O.', 57: 'Parfait !', 58: 'Temps', 60: 'Vitalité',
    61: 'Meilleurs scores', 62: '1er', 63: '2e', 64: '3e', 65: '4e', 66: '5e', 67: 'Score',
    68: 'Quitter le jeu ?', 69: 'Revenir au menu principal ?', 70: 'Pause', 71: 'Info',
    72: 'Une nouvelle partie commence. La progression est sauvegardée après chaque match.', 73: 'Nouvelle partie',
    74: 'Une nouvelle partie efface la progression sauvegardée.', 75: 'Aucune partie sauvegardée. Choisissez JOUER pour commencer.',
    76: 'Appuyez sur RETOUR ou une touche programmable pendant un combat pour faire une pause. Voir AIDE pour les commandes.',
    77: 'Jouer avec la musique ?', 78: 'Effacer la progression et les meilleurs scores ?', 79: 'Reprendre', 80: 'Menu principal',
    81: 'Quitter le jeu', 82: 'Veuillez patienter...', 83: "Merci d'avoir joué", 84: 'Appuyez sur OK', 85: 'pour continuer',
    86: 'Félicitations !', 87: 'Terminez le jeu dans une difficulté plus élevée pour voir la fin de votre combattant.'},
    keys=['Saut à gauche', 'Saut vertical', 'Saut à droite', 'Gauche', "S'accroupir", 'Droite', 'Poing faible', 'Poing moyen',
          'Poing fort', 'Pied faible', 'Pied moyen', 'Pied fort'],
    block="Pour bloquer, maintenez la direction opposée à l'adversaire. Accroupissez-vous pour bloquer les coups bas.",
    menu=['Haut', 'Bas', 'Gauche', 'Droite', 'Valider'], back="La touche RETOUR revient à l'écran précédent.",
    special='Coups spéciaux', quotes=['Entraîne-toi encore et reviens !', "C'est tout ce que tu as ?"],
    ending='%s a vaincu tous les adversaires et devient le plus grand combattant de rue du monde. Le voyage s\'achève ici... pour l\'instant.')
L['de'] = dict(name='Deutsch', prompt='Sprache wählen', g={
    1: 'SUPER STREET FIGHTER II~THE NEW CHALLENGERS~~', 2: '~~Ein Kampfspiel für Java-ME-Handys.~~Drücke 5 oder ZURÜCK, um zurückzukehren.',
    7: 'Besiege alle Kämpfer auf der Weltkarte, um zu gewinnen. Zwei gewonnene Runden entscheiden ein Match. Zwischen den Matches bringen Bonusstufen Extrapunkte. Der Fortschritt wird nach jedem Match gespeichert.',
    8: 'Menü', 9: 'Spielen', 11: 'Fortsetzen', 13: 'Optionen', 14: 'Bestenliste', 15: 'Hilfe', 16: 'Info', 17: 'Mehr Spiele', 18: 'Beenden',
    21: 'Arcade', 22: 'Versus', 23: 'Zurück', 24: 'An', 25: 'Aus', 26: 'Ja', 27: 'Nein', 28: 'OK', 29: 'Abbrechen',
    31: 'Schwierigkeit', 32: 'Zeitlimit', 33: 'Musik', 34: 'Lautstärke', 35: 'Sprache', 36: 'Daten löschen',
    37: 'Spielanleitung', 38: 'Steuerung', 39: 'Menütasten', 40: 'Gesperrt', 41: 'Der Link konnte nicht geöffnet werden. Besuche diese Adresse:',
    42: 'Mach dich bereit!', 43: 'Bonus', 44: 'Stufe', 45: 'Treffer-Combo', 47: 'Erster Angriff', 48: 'Rekord', 49: 'Runde', 50: 'Kampf!', 51: 'Los!',
    52: 'Zeit um', 53: 'gewinnt', 54: 'Verloren', 55: 'Unentschieden', 56: 'Doppel-K.O.', 57: 'Perfekt!', 58: 'Zeit', 60: 'Vitalität',
    61: 'Bestenliste', 62: '1.', 63: '2.', 64: '3.', 65: '4.', 66: '5.', 67: 'Punkte',
    68: 'Spiel beenden?', 69: 'Zurück zum Hauptmenü?', 70: 'Pause', 71: 'Hinweis',
    72: 'Ein neues Spiel beginnt. Der Fortschritt wird nach jedem Match gespeichert.', 73: 'Neues Spiel',
    74: 'Ein neues Spiel löscht den gespeicherten Fortschritt.', 75: 'Kein gespeichertes Spiel gefunden. Wähle SPIELEN für ein neues Spiel.',
    76: 'Drücke im Kampf ZURÜCK oder einen Softkey für die Pause. Die Steuerung steht unter HILFE.', 77: 'Mit Musik spielen?',
    78: 'Fortschritt und Bestenliste löschen?', 79: 'Weiter', 80: 'Hauptmenü', 81: 'Spiel beenden', 82: 'Bitte warten...',
    83: 'Danke fürs Spielen', 84: 'Drücke OK', 85: 'zum Fortfahren', 86: 'Glückwunsch!',
    87: 'Schaffe das Spiel auf einer höheren Schwierigkeit, um das Ende deines Kämpfers zu sehen.'},
    keys=['Sprung links', 'Sprung hoch', 'Sprung rechts', 'Links', 'Ducken', 'Rechts', 'Leichter Schlag', 'Mittlerer Schlag',
          'Harter Schlag', 'Leichter Tritt', 'Mittlerer Tritt', 'Harter Tritt'],
    block='Zum Blocken halte die Richtung vom Gegner weg. Ducke dich, um tiefe Angriffe zu blocken.',
    menu=['Hoch', 'Runter', 'Links', 'Rechts', 'Auswählen'], back='Die Taste ZURÜCK führt zum vorigen Bildschirm.',
    special='Spezialattacken', quotes=['Trainiere härter und komm wieder!', 'Ist das alles, was du kannst?'],
    ending='%s hat alle Herausforderer besiegt und ist der größte Straßenkämpfer der Welt. Die Reise endet hier... vorerst.')
L['es'] = dict(name='Español', prompt='Elige un idioma', g={
    1: 'SUPER STREET FIGHTER II~THE NEW CHALLENGERS~~', 2: '~~Un juego de lucha para móviles Java ME.~~Pulsa 5 o VOLVER para regresar.',
    7: 'Derrota a todos los luchadores del mapa del mundo para ganar. Gana dos asaltos para llevarte un combate. Entre combates, las fases de bonus dan puntos extra. El progreso se guarda tras cada combate.',
    8: 'Menú', 9: 'Jugar', 11: 'Continuar', 13: 'Opciones', 14: 'Puntuaciones', 15: 'Ayuda', 16: 'Acerca de', 17: 'Más juegos', 18: 'Salir',
    21: 'Arcade', 22: 'Versus', 23: 'Volver', 24: 'Activado', 25: 'Desactivado', 26: 'Sí', 27: 'No', 28: 'Aceptar', 29: 'Cancelar',
    31: 'Dificultad', 32: 'Tiempo', 33: 'Música', 34: 'Volumen', 35: 'Idioma', 36: 'Borrar datos',
    37: 'Cómo jugar', 38: 'Controles', 39: 'Teclas de menú', 40: 'Bloqueado', 41: 'No se pudo abrir el enlace. Visita esta dirección:',
    42: '¡Prepárate!', 43: 'Bonus', 44: 'Fase', 45: 'golpes combo', 47: 'Primer ataque', 48: 'Récord', 49: 'Asalto', 50: '¡Lucha!', 51: '¡Ya!',
    52: 'Se acabó el tiempo', 53: 'gana', 54: 'Has perdido', 55: 'Empate', 56: 'Doble K.O.', 57: '¡Perfecto!', 58: 'Tiempo', 60: 'Vitalidad',
    61: 'Puntuaciones', 62: '1°', 63: '2°', 64: '3°', 65: '4°', 66: '5°', 67: 'Puntos',
    68: '¿Salir del juego?', 69: '¿Volver al menú principal?', 70: 'Pausa', 71: 'Aviso',
    72: 'Empieza una partida nueva. El progreso se guarda tras cada combate.', 73: 'Partida nueva',
    74: 'Una partida nueva borra el progreso guardado.', 75: 'No hay ninguna partida guardada. Elige JUGAR para empezar.',
    76: 'Pulsa VOLVER o una tecla de función durante un combate para hacer una pausa. Consulta AYUDA para ver los controles.',
    77: '¿Jugar con música?', 78: '¿Borrar el progreso y las puntuaciones?', 79: 'Continuar', 80: 'Menú principal',
    81: 'Salir del juego', 82: 'Espera, por favor...', 83: 'Gracias por jugar', 84: 'Pulsa Aceptar', 85: 'para continuar',
    86: '¡Enhorabuena!', 87: 'Termina el juego en una dificultad mayor para ver el final de tu luchador.'},
    keys=['Salto izquierda', 'Salto arriba', 'Salto derecha', 'Izquierda', 'Agacharse', 'Derecha', 'Puño débil', 'Puño medio',
          'Puño fuerte', 'Patada débil', 'Patada media', 'Patada fuerte'],
    block='Para bloquear, mantén la dirección contraria al rival. Agáchate para bloquear ataques bajos.',
    menu=['Arriba', 'Abajo', 'Izquierda', 'Derecha', 'Elegir'], back='La tecla VOLVER regresa a la pantalla anterior.',
    special='Movimientos especiales', quotes=['¡Entrena más y vuelve!', '¿Eso es todo lo que tienes?'],
    ending='%s ha vencido a todos los rivales y es el mejor luchador callejero del mundo. El viaje termina aquí... por ahora.')
L['it'] = dict(name='Italiano', prompt='Scegli una lingua', g={
    1: 'SUPER STREET FIGHTER II~THE NEW CHALLENGERS~~', 2: '~~Un picchiaduro per telefoni Java ME.~~Premi 5 o INDIETRO per tornare.',
    7: "Sconfiggi tutti i lottatori della mappa del mondo per vincere. Vinci due round per aggiudicarti un incontro. Tra un incontro e l'altro, gli stage bonus danno punti extra. I progressi vengono salvati dopo ogni incontro.",
    8: 'Menu', 9: 'Gioca', 11: 'Continua', 13: 'Opzioni', 14: 'Record', 15: 'Aiuto', 16: 'Info', 17: 'Altri giochi', 18: 'Esci',
    21: 'Arcade', 22: 'Versus', 23: 'Indietro', 24: 'Attiva', 25: 'Disattiva', 26: 'Sì', 27: 'No', 28: 'OK', 29: 'Annulla',
    31: 'Difficoltà', 32: 'Tempo', 33: 'Musica', 34: 'Volume', 35: 'Lingua', 36: 'Cancella dati',
    37: 'Come giocare', 38: 'Comandi', 39: 'Tasti menu', 40: 'Bloccato', 41: 'Impossibile aprire il link. Visita questo indirizzo:',
    42: 'Preparati!', 43: 'Bonus', 44: 'Fase', 45: 'colpi combo', 47: 'Primo attacco', 48: 'Record', 49: 'Round', 50: 'Combatti!', 51: 'Via!',
    52: 'Tempo scaduto', 53: 'vince', 54: 'Hai perso', 55: 'Pareggio', 56: 'Doppio K.O.', 57: 'Perfetto!', 58: 'Tempo', 60: 'Vitalità',
    61: 'Record', 62: '1°', 63: '2°', 64: '3°', 65: '4°', 66: '5°', 67: 'Punteggio',
    68: 'Uscire dal gioco?', 69: 'Tornare al menu principale?', 70: 'Pausa', 71: 'Avviso',
    72: 'Inizia una nuova partita. I progressi vengono salvati dopo ogni incontro.', 73: 'Nuova partita',
    74: 'Una nuova partita cancella i progressi salvati.', 75: 'Nessuna partita salvata. Scegli GIOCA per iniziare.',
    76: 'Premi INDIETRO o un tasto funzione durante un incontro per la pausa. Vedi AIUTO per i comandi.',
    77: 'Giocare con la musica?', 78: 'Cancellare progressi e record?', 79: 'Riprendi', 80: 'Menu principale',
    81: 'Esci dal gioco', 82: 'Attendere prego...', 83: 'Grazie per aver giocato', 84: 'Premi OK', 85: 'per continuare',
    86: 'Congratulazioni!', 87: 'Finisci il gioco a una difficoltà più alta per vedere il finale del tuo lottatore.'},
    keys=['Salto a sinistra', 'Salto in alto', 'Salto a destra', 'Sinistra', 'Abbassati', 'Destra', 'Pugno debole', 'Pugno medio',
          'Pugno forte', 'Calcio debole', 'Calcio medio', 'Calcio forte'],
    block="Per parare, tieni premuta la direzione opposta all'avversario. Abbassati per parare gli attacchi bassi.",
    menu=['Su', 'Giù', 'Sinistra', 'Destra', 'Seleziona'], back='Il tasto INDIETRO torna alla schermata precedente.',
    special='Mosse speciali', quotes=['Allenati di più e torna!', 'Tutto qui quello che sai fare?'],
    ending="%s ha sconfitto tutti gli sfidanti ed è il più grande lottatore di strada del mondo. Il viaggio finisce qui... per ora.")
LANGS = [L[k] for k in ('en', 'fr', 'de', 'es', 'it')]
MOVES = ['Hadoken~Shoryuken~Tatsumaki Senpukyaku', 'Hadoken~Shoryuken~Tatsumaki Senpukyaku',
         'Hyakuretsu Harite~Super Zutsuki~Sumo Smash', 'Hyakuretsu Kyaku~Kikoken~Spinning Bird Kick',
         'Electric Thunder~Rolling Attack~Vertical Roll', 'Spinning Piledriver~Double Lariat~Banishing Flat',
         'Sonic Boom~Flash Kick', 'Yoga Fire~Yoga Flame~Yoga Teleport', 'Dash Straight~Dash Upper~Buffalo Headbutt',
         'Rolling Crystal Flash~Sky High Claw~Flying Barcelona Attack', 'Tiger Shot~Tiger Uppercut~Tiger Knee',
         'Psycho Crusher~Double Knee Press~Head Stomp', 'Spiral Arrow~Cannon Spike~Axle Spin Knuckle',
         'Mexican Typhoon~Tomahawk Buster~Condor Dive', 'Rekkaken~Shien Kyaku~Rekku Kyaku',
         'Air Slasher~Jackknife Maximum~Double Rolling Sobat']
MENU_LABELS = [9, 11, 13, 14, 15, 16, 17, 18, 21, 22, 23, 24, 25, 31, 32, 33, 34, 35, 36, 37, 38, 39]  # char[16] buffers

HEAD = [''] * 5  # every text file starts with 5 strings that the readers skip
boot, game, helps = list(HEAD), list(HEAD), list(HEAD)
for lg in LANGS:
    assert len(text(lg['name'])) <= 16 and all(len(text(lg['g'][i])) <= 16 for i in MENU_LABELS)
    assert all(len(text(lg['g'][i])) <= 3 for i in range(62, 67))     # rank, then the 3 letters
    boot += [lg['name'], '', '', lg['prompt'], '']                  # bootText[j][0..4]
    game += [lg['g'].get(i, '') for i in range(88)]
    helps.append(lg['g'][38] + '~~' + '~'.join('%s - %s' % kv for kv in zip('123456789*0#', lg['keys'])) + '~~' + lg['block'])
    helps.append(lg['g'][39] + '~~' + '~'.join('%s - %s' % kv for kv in zip('28465', lg['menu'])) + '~~' + lg['back'])
    helps += ['%s~~%s:~%s' % (SHOWN[d], lg['special'], MOVES[d]) for d in range(16)]
utf_list('/boottext', boot)
utf_list('/gametext', game)
utf_list('/helptext', helps)
for d, n in enumerate(NAMES):
    utf_list('/21/%s/%stext' % (n, n), HEAD + sum([lg['quotes'] + [lg['ending'] % SHOWN[d]] for lg in LANGS], []))

# ---------------------------------------------------------------- fight data (loadStage order A B C D E F)
# Attack rows (standing, crouching, air; punches then kicks) and their hit: light 8, strong 12, fierce 16.
HIT = dict(zip([2, 3, 4, 14, 15, 16, 11, 12, 13, 17, 18, 19, 21, 22, 23, 24, 25, 26], [8, 12, 16] * 6))
A = [[1] * 5 + [0, 5, 64, HIT[r]] if r in HIT else [0] * 5 + [0, 5, 64, 0] for r in range(52)]  # frames, loop, 5 frames, rate, hit
# Rows that END (column 5 = 3) and hand on: column 3 = stance to set (255 keeps it), column 4 =
# next action.  setAction holds stance 3 while such a row plays (frames 0..2).  Crouch -> crouching (1, 5),
# jump start -> air (2, 20), land/stand up -> standing (0, 0), get up after a knockdown, KO bounce -> fall
# keeping 7/8, throw grab -> throw 46 in stance 4 (a move running; the fight code ends 46 itself).
CHAIN = {8: (1, 5), 9: (2, 20), 10: (0, 0), 31: (0, 0), 44: (255, 29), 45: (4, 46)}
for r, (stance, nxt) in CHAIN.items():
    A[r] = [0, 0, 0, stance, nxt, 3, 3, 255, 0]
# Per fighter (NAMES order): special rows whose follow-up updateEntity handles but nothing starts; they hand
# on in stance 4.  Next 0 = end in stance 0, for rows the code starts in stance 4 but never ends.
SPECIAL = [{32: 33, 34: 20, 36: 37, 39: 40}, {32: 33, 34: 20, 36: 37, 39: 40},
           {32: 33, 34: 35, 36: 0, 37: 38, 39: 40, 41: 42}, {32: 33, 34: 35, 36: 0, 37: 38, 39: 0, 42: 0},
           {38: 39}, {34: 35, 38: 39, 42: 43}, {}, {32: 33, 34: 35, 37: 38}, {39: 40}, {32: 33},
           {32: 33, 34: 35, 36: 37, 38: 39}, {32: 33, 35: 36}, {33: 0, 34: 32, 41: 42},
           {32: 41, 33: 42, 37: 38}, {36: 37}, {}]
for d, (nb, nc, nd, ne) in enumerate(ROWS):
    B = bytes([0, 255, 255, 255, 1, 0, 1, 255, 255, 2]) + bytes(5 * (nb - 2))   # frame 0 body, frame 1 body+strike
    C = [[0, 0, 24, 40, 0, 0, 0], [0, 0, 36, 8, 0, -24, 11]] + [[0] * 7] * (nc - 2)  # body (drawn), strike (type 11)
    F = [[40, 0, 4, -1]] * 6 + [[0, 0, 0, -1]] * 24 + [[127, 0, 8, -1]] * 4       # AI: close attacks, walk/jump
    Ad = [[0, 0, 0, 4 if SPECIAL[d][r] else 0, SPECIAL[d][r], 3, 3, 64, 0] if r in SPECIAL[d] else A[r] for r in range(52)]
    put('/21/%s/sm_%s.bin' % (NAMES[d], NAMES[d]), shorts(Ad) + B + shorts(C) + bytes(10 * nd + 12 * ne)
        + b''.join(struct.pack('>4b', *r) for r in F))


def bonus(name, nd, ne, n, full, whole, kind, place=None):  # D, E zero; rows {srcX,srcY,w,h,xOff,yOff,kind}
    cell = lambda r: [16 * (r % 5), 16 * (r // 5 % 2)]
    t = [[0, 0] + whole + [0, 0, 0] if r == full else cell(r) + [16, 16] + (place or cell)(r) + [kind(r)] for r in range(n)]
    put('/21/sm_%s.bin' % name, bytes(10 * nd + 12 * ne) + shorts(t))
    png('sm_' + name, 88, 40)  # barrels: rows 1-7 are drawn at row 0's 24x24, up to x 64 + 24


bonus('car', 10, 10, 18, 0, [80, 40], lambda r: r % 3)
# Bricks 3-10 are pairs, intact (odd) and cracked (even), each pair on one meter: mode, lives, level, score.
# A fighter from the left is held with its front at the wall's quarter (16 px) by the floor code, then by
# pair 7/8 or 9/10 at 20 px; pair 5/6 sits at 20 px, so that it pushes a fighter past it only once the
# front passes 24 px. From there a standing punch (36 px from the fighter's back) reaches every box
# (16 to 36 px, 24 to 40 px above the ground), also for the widest fighters (31 px, 21 px of reach).
bonus('bricks', 3, 4, 11, 3, [64, 40], lambda r: [0, 1, 3, 2][(r - 3) // 2 % 4], lambda r: [20 if r in (5, 6) else 16, 0])
bonus('barrels', 6, 10, 12, 0, [24, 24], lambda r: 0)

# ---------------------------------------------------------------- vector font 0 (/21/font.bin, 716 bytes)
# 3x5 glyphs, one octal digit per row (4 = left pixel).  Index: 96 x (H,L) -> glyph at H*128+L.
GLYPHS = dict(zip("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,!?:;-'\"/()+%&*#=_", (
    '25755 65656 34443 65556 74647 74644 34553 55755 72227 11152 55655 44447 57755 65555 25552 65644 25563 65655 '
    '34216 72222 55557 55552 55775 55255 55222 71247 75557 26227 61247 61216 55711 74616 34652 71222 25252 25316 '
    '00002 00024 22202 61202 02020 02024 00700 22000 55000 11244 12221 42224 02720 51245 25253 52500 57575 07070 '
    '00007').split()))


def boxes(rows):  # greedy: a run of lit pixels in a row, grown down while the run stays lit
    bits = [[int(r) >> (2 - x) & 1 for x in range(3)] for r in rows]
    done, out = set(), []
    for y in range(5):
        for x in range(3):
            if bits[y][x] and (x, y) not in done:
                w = 1
                while x + w < 3 and bits[y][x + w]:
                    w += 1
                h = 1
                while y + h < 5 and all(bits[y + h][x:x + w]):
                    h += 1
                done |= {(i, j) for i in range(x, x + w) for j in range(y, y + h)}
                out.append((x, w, y, h))
    return out


font, data, seen = bytearray(192), bytearray(), {}
for k in range(96):
    c = chr(32 + k)
    if c == ' ':
        rec = b'\x00\x03'                                   # no boxes, full advance
    elif c in GLYPHS:
        bx = boxes(GLYPHS[c])
        rec = bytes([len(bx), max(x + w for x, w, y, h in bx)]) + b''.join(bytes([x << 4 | w, y << 4 | h]) for x, w, y, h in bx)
    else:
        continue                                            # lowercase falls back to uppercase
    if rec not in seen:
        seen[rec] = 192 + len(data)
        data += rec
    font[2 * k:2 * k + 2] = divmod(seen[rec], 128)
font += data
assert len(font) <= 716, len(font)
put('/21/font.bin', bytes(font) + bytes(716 - len(font)))

# ---------------------------------------------------------------- images (blank; sizes cover every drawn rectangle)
png('font', 72, 96, False)             # font 1: 9x8 cells, 8 a row, ASCII + Latin-1 rows (unused now)
png('font_sm', 48, 84, False)          # font 2: 6x7 cells, 12 rows incl. the remapped Latin-1 cells
for f, w, h in [('sm_multi', 70, 25), ('capcom', 95, 40), ('smallLogo1', 98, 54), ('smallLogo2', 98, 54),
                ('smallLogo3', 98, 54), ('newLogo1', 128, 46), ('sm_world', 108, 39), ('sm_flags', 22, 96),
                ('sm_faces', 240, 40), ('gn_sm_common', 70, 124), ('sm_shadows', 59, 30),
                ('bg_sm_bricks', 128, 96), ('bg_sm_barrels', 128, 96)] + [('ic%d' % i, 16, 16) for i in range(4)]:
    png(f, w, h)
for n in NAMES:
    png('%s/sm_%s' % (n, n), 24, 40)   # covers section C's drawn body box
    png('%s/bg_sm_%s' % (n, n), 128, 96)  # drawn only by the missing drawTrack: no rectangle known
# gn_/ex_ sets per frameTable2 (ken uses ryu's); 70x124 covers every animationData row.
for f in ['ryu/gn_sm_ryu', 'ryu/ex_sm_ryu', 'chunli/gn_sm_chunli', 'chunli/ex_sm_chunli', 'blanka/gn_sm_blanka',
          'guile/gn_sm_guile', 'dhalsim/gn_sm_dhalsim', 'sagat/gn_sm_sagat', 'bison/gn_sm_bison', 'bison/ex_sm_bison',
          'long/ex_sm_long', 'dj/gn_sm_dj', 'dj/ex_sm_dj']:
    png(f, 70, 124)

# ---------------------------------------------------------------- music: format 0, one silent track
# No notes: only the end-of-track event, at 96 ticks a beat and the default 120 beats a minute (192
# ticks a second). The jingles the game waits for last 2 s; the tracks it loops last 60 s.
def midi(seconds):
    n = seconds * 192
    assert 128 <= n < 16384                               # a two-byte delta time
    track = bytes([n >> 7 | 128, n & 127]) + b'\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


for t in ['logo', 'versus', 'taunt']:
    put('/21/%s.mid' % t, midi(2))
for t in ['title', 'select'] + ['%s/%s' % (n, n) for n in NAMES] + ['bonus']:
    put('/21/%s.mid' % t, midi(60))

print('%d files, %d bytes, under %s' % (len(made), sum(s for p, s in made), os.path.normpath(ROOT)))
for p, s in made:
    print('  %-32s %6d' % (p, s))
